/*
 * Creates a node with one configuration-port input, two outputs (a data table and a configuration
 * port) and the options dialog; it has no views and no user-configurable ports.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsselectors;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class ListAnOrganizationsSelectorsNodeFactory
        extends ConfigurableNodeFactory<ListAnOrganizationsSelectorsNodeModel> {

    @Override
    public ListAnOrganizationsSelectorsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {

        // Array order fixes the port indices the node model sees: output 0 is the table, output 1
        // the configuration port.
        final PortType[] inPorts = {ConfigPortObject.TYPE};
        final PortType[] outPorts = {BufferedDataTable.TYPE,
                ConfigPortObject.TYPE};
        return new ListAnOrganizationsSelectorsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {

        // With zero views reported, createNodeView is not expected to be called, and it throws if
        // it is.
        return 0;
    }

    @Override
    public NodeView<ListAnOrganizationsSelectorsNodeModel> createNodeView(final int viewIndex,
            final ListAnOrganizationsSelectorsNodeModel nodeModel) {

        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {

        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {

        return new ListAnOrganizationsSelectorsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {

        // An empty builder keeps the port layout fixed; neither create method reads
        // creationConfig.
        return Optional.empty();
    }
}
