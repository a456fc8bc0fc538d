/*
 * Creates the node: a model with one configuration input port and two outputs, the options dialog,
 * and no views. The port layout is fixed, since no ports configuration builder is supplied.
 */
package com.bratavan.nodes.sentry.v0.operation.debugissuesrelatedtosourcemapsforagivenevent;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class DebugIssuesRelatedToSourceMapsForAGivenEventNodeFactory
        extends ConfigurableNodeFactory<DebugIssuesRelatedToSourceMapsForAGivenEventNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public DebugIssuesRelatedToSourceMapsForAGivenEventNodeModel
            createNodeModel(NodeCreationConfiguration creationConfig) {
        // The single input carries the server configuration that the model reads in execute.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // The response table comes first, and the second output passes the input configuration on
        // to later nodes.
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new DebugIssuesRelatedToSourceMapsForAGivenEventNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // The node has zero views, and createNodeView throws if one is requested.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<DebugIssuesRelatedToSourceMapsForAGivenEventNodeModel>
            createNodeView(int viewIndex, DebugIssuesRelatedToSourceMapsForAGivenEventNodeModel nodeModel) {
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
        return new DebugIssuesRelatedToSourceMapsForAGivenEventNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // With an empty builder the user cannot add or remove ports, so the arrays built in
        // createNodeModel are the whole layout.
        return Optional.empty();
    }
}
