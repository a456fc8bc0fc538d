/*
 * Creates the replays-listing node: a model with one config port in and a table plus config port
 * out, the options dialog, and no views. The port layout is fixed, because no ports configuration
 * builder is offered.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsreplays;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Node factory for the "ListAnOrganizationsReplays" node.
 */
public class ListAnOrganizationsReplaysNodeFactory
        extends ConfigurableNodeFactory<ListAnOrganizationsReplaysNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public ListAnOrganizationsReplaysNodeModel createNodeModel(
            NodeCreationConfiguration creationConfig) {
        // The single input is the connection configuration that supplies the server URL and HTTP
        // interceptors.
        PortType[] inPorts = new PortType[] {
            ConfigPortObject.TYPE
        };
        // The response table comes first; the config port is passed through second so that further
        // request nodes can be chained.
        PortType[] outPorts = new PortType[] {
            BufferedDataTable.TYPE,
            ConfigPortObject.TYPE
        };
        return new ListAnOrganizationsReplaysNodeModel(inPorts, outPorts);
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
    public NodeView<ListAnOrganizationsReplaysNodeModel> createNodeView(final int viewIndex,
            final ListAnOrganizationsReplaysNodeModel nodeModel) {
        // No view index is valid, because the node declares zero views.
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
        return new ListAnOrganizationsReplaysNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the user cannot add or remove ports, so createNodeModel's fixed
        // arrays hold.
        return Optional.empty();
    }

}
