package com.bratavan.nodes.brevo.v3.operation.updatesender;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "UpdateSender" node.
 * 
 * @see NodeFactory
 */
public class UpdateSenderNodeFactory extends ConfigurableNodeFactory<UpdateSenderNodeModel> {

    /**
     * Creates an instance of {@link NodeModel}.
     *
     * @param creationConfig on how to create the node and its model.
     * @return a new node model instance
     *
     */
    @Override
    public UpdateSenderNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // There is one input, the config port. The outputs are the response table plus the same
        // config passed through, in that order, which execute and configure rely on.
        PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new UpdateSenderNodeModel(inPorts, outPorts);
    }

    /**
     * The number of views this node factory provides.
     *
     * @return the number of views
     *
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views, createNodeView is never expected to be called, so it throws.
        return 0;
    }

    /**
     * Creates a view for a node's model.
     *
     * @param viewIndex the index of the view to create (&lt; number of views)
     * @param nodeModel the underlying model
     * @return a new view instance
     *
     */
    @Override
    public NodeView<UpdateSenderNodeModel> createNodeView(final int viewIndex, final UpdateSenderNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    /**
     * Indicates if there is a dialog available for configuring the node.
     *
     * @return true, if a dialog is available for node configuration, false otherwise
     *
     */
    @Override
    protected boolean hasDialog() {
        return true;
    }

    /**
     * Creates a new dialog for configuring a node.
     *
     * @param creationConfig the dialog was created with.
     * @return a new dialog for node configuration
     *
     */
    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new UpdateSenderNodeDialog();
    }

    /**
     * Provides a builder for re-configuring the nodes dynamic ports.
     *
     * @return the port configuration or an absent optional, if the node doesn't have dynamic ports.
     *
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Ports are fixed, so there is no dynamic port configuration.
        return Optional.empty();
    }
}
