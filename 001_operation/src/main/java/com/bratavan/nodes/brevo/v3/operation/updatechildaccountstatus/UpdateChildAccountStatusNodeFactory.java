/*
 * Registers the node with KNIME. It has a single fixed configuration-port input and two outputs, a
 * data table and that same configuration port, plus an options dialog and no views.
 */
package com.bratavan.nodes.brevo.v3.operation.updatechildaccountstatus;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class UpdateChildAccountStatusNodeFactory
        extends ConfigurableNodeFactory<UpdateChildAccountStatusNodeModel> {

    @Override
    public UpdateChildAccountStatusNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The port arrays fix the model's port counts, and execute and configure branch on them.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new UpdateChildAccountStatusNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<UpdateChildAccountStatusNodeModel> createNodeView(final int viewIndex,
                                            final UpdateChildAccountStatusNodeModel nodeModel) {
        // Never reached, because getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new UpdateChildAccountStatusNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder leaves the port layout fixed, so users cannot add or remove ports.
        return Optional.empty();
    }
}
