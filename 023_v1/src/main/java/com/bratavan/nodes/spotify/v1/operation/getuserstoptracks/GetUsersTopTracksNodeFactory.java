/*
 * Registers the "Get User's Top Tracks" node with KNIME. The node has a fixed port layout: one
 * config port in, and a data table plus a config port out. It offers the options dialog and no
 * views.
 */
package com.bratavan.nodes.spotify.v1.operation.getuserstoptracks;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Node factory for the "Get User's Top Tracks" node.
 */
public class GetUsersTopTracksNodeFactory extends
	ConfigurableNodeFactory<GetUsersTopTracksNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetUsersTopTracksNodeModel createNodeModel(
            NodeCreationConfiguration creationConfig) {

        // Port order matters: the model returns the response table at output 0 and passes the
        // incoming config object through at output 1.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE,
                ConfigPortObject.TYPE };

        return new GetUsersTopTracksNodeModel(inPorts, outPorts);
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
    public NodeView<GetUsersTopTracksNodeModel> createNodeView(int viewIndex,
            GetUsersTopTracksNodeModel nodeModel) {
        // This is never called while getNrNodeViews reports zero views.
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
    protected NodeDialogPane createNodeDialogPane(
            NodeCreationConfiguration creationConfig) {
        return new GetUsersTopTracksNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder keeps the port layout fixed, so users cannot add or remove ports on
        // this node.
        return Optional.empty();
    }
}
