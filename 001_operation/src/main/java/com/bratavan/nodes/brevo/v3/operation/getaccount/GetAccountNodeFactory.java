/*
 * Builds the account request node from a model with fixed ports and declares that it has no
 * dialog, no views and no user-configurable ports. The framework gets the model from
 * createNodeModel, and the remaining overrides tell it there is nothing else to create.
 */
package com.bratavan.nodes.brevo.v3.operation.getaccount;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetAccountNodeFactory extends ConfigurableNodeFactory<GetAccountNodeModel> {

    @SuppressWarnings("unchecked")
    @Override
    public GetAccountNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        // Output 0 carries the response table and output 1 hands on the incoming configuration
        // object, so further request nodes can be chained after this one.
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetAccountNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetAccountNodeModel> createNodeView(int viewIndex, GetAccountNodeModel nodeModel) {
        // getNrNodeViews reports zero views, so the framework has no view index to request here.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return false;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        // hasDialog returns false, so the framework does not ask for a dialog pane.
        throw new UnsupportedOperationException();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
