/*
 * Wires up the "everything" search node for KNIME: it creates the model with a fixed port layout
 * of one config input and two outputs, a table and the config, and creates the options dialog. The
 * node has no views, and because no ports configuration builder is offered, users cannot change
 * its ports.
 */
package com.bratavan.nodes.newsapi.v2.operation.geteverything;

import com.bratavan.nodes.newsapi.v2.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetEverything" Node.
 *
 */
public class GetEverythingNodeFactory extends ConfigurableNodeFactory<GetEverythingNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetEverythingNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // One input of the config port type, which the model reads for the server URL and
        // interceptors.
        final PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        // The output order matters: the model returns the response table first and the
        // passed-through config second.
        final PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetEverythingNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views declared, the framework has no view index to request, so createNodeView
        // below is not expected to be called.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<GetEverythingNodeModel> createNodeView(final int viewIndex,
            final GetEverythingNodeModel nodeModel) {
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
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetEverythingNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the port layout is always the fixed one built in createNodeModel.
        return Optional.empty();
    }

}
