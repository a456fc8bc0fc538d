/*
 * Registers the node with a fixed layout: one config-port input, plus a data table output and a
 * config-port output. It declares no views and supplies the options dialog. Because
 * createPortsConfigBuilder returns empty, users cannot add or remove ports.
 */
package com.bratavan.nodes.sentry.v0.operation.listarepositoryscommits;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class ListARepositorysCommitsNodeFactory extends ConfigurableNodeFactory<ListARepositorysCommitsNodeModel> {

    @Override
    public ListARepositorysCommitsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The model reads the config port as inObjects[0], so it must stay the first input.
        PortType[] inPorts = new PortType[]{
                ConfigPortObject.TYPE
        };
        // This order matches the array the model returns: the response table at 0 and the
        // forwarded config object at 1.
        PortType[] outPorts = new PortType[]{
                BufferedDataTable.TYPE,
                ConfigPortObject.TYPE,
        };
        return new ListARepositorysCommitsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views declared there is no view index to request; createNodeView throws if it
        // is called anyway.
        return 0;
    }

    @Override
    public NodeView<ListARepositorysCommitsNodeModel> createNodeView(int viewIndex, ListARepositorysCommitsNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new ListARepositorysCommitsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the fixed port arrays from createNodeModel are used as they are.
        return Optional.empty();
    }
}
