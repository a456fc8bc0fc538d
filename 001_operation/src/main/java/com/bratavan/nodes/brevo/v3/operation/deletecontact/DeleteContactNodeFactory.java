/*
 * Registers the delete-contact node with KNIME, using a fixed set of ports, no views and the
 * DeleteContactNodeDialog for configuration. Because createPortsConfigBuilder returns an empty
 * Optional, users cannot add or remove ports, and createNodeModel ignores the creation
 * configuration.
 */
package com.bratavan.nodes.brevo.v3.operation.deletecontact;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "DeleteContact" Node.
 * Delete a contact.
 *
 */
public class DeleteContactNodeFactory
        extends ConfigurableNodeFactory<DeleteContactNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public DeleteContactNodeModel createNodeModel(
            final NodeCreationConfiguration creationConfig) {
        // The node takes one configuration port as input. Its outputs are the response table at
        // index 0 and the passed-through configuration at index 1, which is the order that the
        // model's execute and configure return.
        PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new DeleteContactNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<DeleteContactNodeModel> createNodeView(final int viewIndex,
            final DeleteContactNodeModel nodeModel) {
        // getNrNodeViews reports 0, so there is no valid view index to create.
        throw new UnsupportedOperationException();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hasDialog() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new DeleteContactNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
