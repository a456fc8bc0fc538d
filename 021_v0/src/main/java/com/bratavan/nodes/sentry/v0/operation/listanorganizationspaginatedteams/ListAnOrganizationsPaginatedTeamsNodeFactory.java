/*
 * Connects the teams listing node to the framework. It creates the model with one configuration
 * input port and two outputs: a result table and the configuration passed through unchanged. It
 * also supplies the settings dialog, declares no views and keeps the ports fixed.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationspaginatedteams;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * The factory for the "List an Organization's Paginated Teams" node.
 */
public class ListAnOrganizationsPaginatedTeamsNodeFactory extends ConfigurableNodeFactory<ListAnOrganizationsPaginatedTeamsNodeModel> {

    @Override
    public ListAnOrganizationsPaginatedTeamsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // A single configuration port supplies the server URL and the request interceptors that
        // the model uses.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };

        return new ListAnOrganizationsPaginatedTeamsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // No views exist, so createNodeView is never expected to be called and throws if it is.
        return 0;
    }

    @Override
    public NodeView<ListAnOrganizationsPaginatedTeamsNodeModel> createNodeView(int viewIndex, ListAnOrganizationsPaginatedTeamsNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new ListAnOrganizationsPaginatedTeamsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder keeps the ports fixed, so they cannot be added or removed in the
        // workflow editor.
        return Optional.empty();
    }

}
