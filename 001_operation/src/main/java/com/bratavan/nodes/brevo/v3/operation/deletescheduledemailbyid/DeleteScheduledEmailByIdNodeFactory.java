/*
 * Creates the node's model and dialog and fixes the ports: one configuration input, and two
 * outputs holding a response table and the passed-on configuration. The node has no views and no
 * user-configurable ports.
 */
package com.bratavan.nodes.brevo.v3.operation.deletescheduledemailbyid;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the Brevo Node.
 */
public class DeleteScheduledEmailByIdNodeFactory extends ConfigurableNodeFactory<DeleteScheduledEmailByIdNodeModel> {

    @Override
    public DeleteScheduledEmailByIdNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // Output order matters: the model returns the response table first and the input
        // configuration object second.
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new DeleteScheduledEmailByIdNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<DeleteScheduledEmailByIdNodeModel> createNodeView(final int viewIndex, final DeleteScheduledEmailByIdNodeModel nodeModel) {
        // getNrNodeViews reports zero views, so there is no index this method could serve.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new DeleteScheduledEmailByIdNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the port layout above is fixed and cannot be extended by the user.
        return Optional.empty();
    }

}
