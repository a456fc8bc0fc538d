/*
 * Registers the recording-segments node with KNIME. It creates the model with one configuration
 * input port and two outputs: a data table and the configuration passed through. It also supplies
 * the options dialog and declares no views and no configurable ports.
 */
package com.bratavan.nodes.sentry.v0.operation.listrecordingsegments;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "ListRecordingSegments" Node.
 */
public class ListRecordingSegmentsNodeFactory extends ConfigurableNodeFactory<ListRecordingSegmentsNodeModel> {

    @Override
    public ListRecordingSegmentsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The port layout is fixed here and is not read from creationConfig, matching
        // createPortsConfigBuilder returning empty.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new ListRecordingSegmentsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<ListRecordingSegmentsNodeModel> createNodeView(final int viewIndex,
        final ListRecordingSegmentsNodeModel nodeModel) {
        // getNrNodeViews declares zero views, so no view index is valid and this method throws.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new ListRecordingSegmentsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
