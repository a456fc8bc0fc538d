/*
 * Creates the model and dialog for the node that deletes one team, and fixes its ports. The node
 * has one configuration port in, and a data table plus that configuration port out, and it offers
 * no views.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanindividualteam;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Delete an Individual Team" Node.
 */
public class DeleteAnIndividualTeamNodeFactory extends ConfigurableNodeFactory<DeleteAnIndividualTeamNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public DeleteAnIndividualTeamNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Ports are set here rather than from the creation configuration, so models from this
        // factory always have one input, and the model's branches on port count follow from that.
        PortType[] inTypes = new PortType[] { ConfigPortObject.TYPE };
        // The second output passes the input configuration on, so downstream nodes can reuse the
        // same server settings.
        PortType[] outTypes = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new DeleteAnIndividualTeamNodeModel(inTypes, outTypes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // Declaring zero views matches createNodeView below, which throws instead of building a
        // view.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<DeleteAnIndividualTeamNodeModel> createNodeView(int viewIndex,
            DeleteAnIndividualTeamNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    /**
     *{@inheritDoc}
     */
    @Override
    protected boolean hasDialog() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        // Each dialog owns its own settings copy, separate from the model's.
        return new DeleteAnIndividualTeamNodeDialog();
    }

    /**
     *{@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // built-in port config is never used because
        // createNodeModel is overridden
        return Optional.empty();
    }
}
