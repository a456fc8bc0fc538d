/*
 * Registers the Get Track node. The model gets one config-port input and two outputs: a data table
 * and the config port passed through. The dialog is GetTrackNodeDialog, and no views or
 * user-configurable ports are offered.
 */
package com.bratavan.nodes.spotify.v1.operation.gettrack;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetTrackNodeFactory extends ConfigurableNodeFactory<GetTrackNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetTrackNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Nodes made by this factory always have exactly one input port, so the model's
        // getNrInPorts() == 0 branches are not reached through this path.
        PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetTrackNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views declared, KNIME has no view index to request, so createNodeView below
        // only throws.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<GetTrackNodeModel> createNodeView(final int viewIndex, final GetTrackNodeModel nodeModel) {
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
        return new GetTrackNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the fixed port layout from createNodeModel is used;
        // creationConfig is ignored in both create methods.
        return Optional.empty();
    }

}
