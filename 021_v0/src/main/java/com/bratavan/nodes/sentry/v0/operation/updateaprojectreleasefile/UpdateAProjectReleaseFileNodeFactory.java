/*
 * Registers the node with fixed ports: one configuration port in, and a data table plus the same
 * configuration port out. It creates the node's model and dialog and declares that the node has no
 * views.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaprojectreleasefile;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "UpdateAProjectReleaseFile" Node.
 * Modifies an existing file for a project release.
 *
 */
public class UpdateAProjectReleaseFileNodeFactory
        extends ConfigurableNodeFactory<UpdateAProjectReleaseFileNodeModel>
{

    /**
     * {@inheritDoc}
     */
    @Override
    public UpdateAProjectReleaseFileNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The model casts this port's spec to read the server URL and to add the authorization
        // interceptors.
        final PortType[] inPorts = new PortType[] {
                ConfigPortObject.TYPE,
        };

        // Order matters: the model returns the response table first and passes the incoming
        // configuration object on second.
        final PortType[] outPorts = new PortType[] {
                BufferedDataTable.TYPE,
                ConfigPortObject.TYPE,
        };

        return new UpdateAProjectReleaseFileNodeModel(inPorts, outPorts);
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
    public NodeView<UpdateAProjectReleaseFileNodeModel> createNodeView(final int viewIndex,
            final UpdateAProjectReleaseFileNodeModel nodeModel) {
        // With getNrNodeViews returning 0 there is no valid view index, so any call fails.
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
        return new UpdateAProjectReleaseFileNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means users cannot add or remove ports, so the arrays above stay as
        // they are.
        return Optional.empty();
    }

}
