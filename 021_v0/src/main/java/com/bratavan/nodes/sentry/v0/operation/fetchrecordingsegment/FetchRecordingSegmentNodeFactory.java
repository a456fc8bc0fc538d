/*
 * Registers the node with fixed ports: one configuration port in, and a data table plus a
 * configuration port out. It builds the model with those ports and creates a fresh options dialog
 * on each request. The node offers no views and no port configuration builder, so the user cannot
 * add or remove ports.
 */
package com.bratavan.nodes.sentry.v0.operation.fetchrecordingsegment;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "FetchRecordingSegment" Node.
 * 
 */
public class FetchRecordingSegmentNodeFactory extends ConfigurableNodeFactory<FetchRecordingSegmentNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public FetchRecordingSegmentNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The single input carries the server configuration from which execute reads the base URL
        // and the client interceptors.
        final var inPorts = new PortType[]{
            ConfigPortObject.TYPE
        };
        // Order matters: execute and configure return the response table first and the
        // passed-through configuration second.
        final var outPorts = new PortType[]{
            BufferedDataTable.TYPE, ConfigPortObject.TYPE
        };
        return new FetchRecordingSegmentNodeModel(inPorts, outPorts);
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
    public NodeView<FetchRecordingSegmentNodeModel> createNodeView(final int viewIndex,
        final FetchRecordingSegmentNodeModel nodeModel) {
        // getNrNodeViews reports zero views, so there is no valid view index to create.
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
        return new FetchRecordingSegmentNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
