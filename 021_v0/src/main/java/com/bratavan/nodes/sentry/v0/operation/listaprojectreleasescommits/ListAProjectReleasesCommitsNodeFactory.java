/*
 * Registers the node with the framework. The node has one configuration-port input and two
 * outputs, in order: a data table and a configuration port. It has a settings dialog, no views,
 * and a fixed port layout.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectreleasescommits;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

@SuppressWarnings("restriction")
public class ListAProjectReleasesCommitsNodeFactory
        extends ConfigurableNodeFactory<ListAProjectReleasesCommitsNodeModel> {

    @Override
    public ListAProjectReleasesCommitsNodeModel createNodeModel(
            NodeCreationConfiguration creationConfig) {
        // Port order matters: execute returns the response table at index 0 and the incoming
        // configuration object at index 1, matching outPorts.
        PortType[] inPorts = new PortType[] {
                ConfigPortObject.TYPE
        };
        PortType[] outPorts = new PortType[] {
            BufferedDataTable.TYPE, ConfigPortObject.TYPE
        };
        return new ListAProjectReleasesCommitsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * With zero views declared, no view index is valid, so any request for a view is rejected.
     */
    @Override
    public NodeView<ListAProjectReleasesCommitsNodeModel> createNodeView(
            final int viewIndex, final ListAProjectReleasesCommitsNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(
            NodeCreationConfiguration creationConfig) {
        return new ListAProjectReleasesCommitsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
