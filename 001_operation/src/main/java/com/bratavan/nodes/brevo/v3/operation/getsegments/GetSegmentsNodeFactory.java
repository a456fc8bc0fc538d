/*
 * Creates the model and dialog for the segment-listing node with fixed ports: one configuration
 * input, and two outputs, a data table plus the configuration passed through.
 */
package com.bratavan.nodes.brevo.v3.operation.getsegments;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetSegments" Node.
 * 
 */
public class GetSegmentsNodeFactory extends ConfigurableNodeFactory<GetSegmentsNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetSegmentsNodeModel createNodeModel(final NodeCreationConfiguration creation) {
        // These port arrays give the model one input port, so getNrInPorts() is 1 and it takes the
        // branch that reads the incoming configuration.
        final var inPorts = new PortType[] { ConfigPortObject.TYPE };
        final var outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetSegmentsNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views declared there is no valid view index, so createNodeView just throws.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<GetSegmentsNodeModel> createNodeView(final int viewIndex, final GetSegmentsNodeModel m) {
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
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creation) {
        return new GetSegmentsNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the user cannot add or remove ports.
        return Optional.empty();
    }

}
