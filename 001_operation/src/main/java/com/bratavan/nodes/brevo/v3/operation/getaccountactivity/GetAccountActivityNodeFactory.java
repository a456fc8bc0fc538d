/*
 * Builds the account activity node from a model with fixed ports and a Swing options dialog. It
 * offers no views and no user-configurable ports.
 */
package com.bratavan.nodes.brevo.v3.operation.getaccountactivity;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetAccountActivityNodeFactory extends ConfigurableNodeFactory<GetAccountActivityNodeModel> {

    @SuppressWarnings("unchecked")
    @Override
    public GetAccountActivityNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        // Output 0 is the response table and output 1 passes the input configuration on for
        // chaining.
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetAccountActivityNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetAccountActivityNodeModel> createNodeView(int viewIndex, GetAccountActivityNodeModel nodeModel) {
        // getNrNodeViews returns zero, so no view index is ever valid.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        // A new dialog is built each time the framework asks for one, and each dialog holds its
        // own settings object.
        return new GetAccountActivityNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
