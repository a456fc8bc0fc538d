/*
 * Registers the node with the platform: it creates the model with one configuration input port and
 * two outputs, a data table and the passed-through configuration, and it supplies the options
 * dialog. No views are offered, so createNodeView throws if it is called. No ports configuration
 * builder is returned, which leaves the port layout fixed.
 */
package com.bratavan.nodes.worldnewsapi.v1.operation.newswebsitetorssfeed;

import com.bratavan.nodes.worldnewsapi.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "News Website To RSS Feed" Node.
 */
public class NewsWebsiteToRSSFeedNodeFactory extends ConfigurableNodeFactory<NewsWebsiteToRSSFeedNodeModel> {

    /** Returns a new node model for this factory.*/
    @Override
    public NewsWebsiteToRSSFeedNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The input port carries the server configuration from which the model reads its base URL
        // and interceptors.
        var inPorts = new PortType[] { ConfigPortObject.TYPE };
        // Output order matters: index 0 is the response table and index 1 echoes the input
        // configuration, matching the arrays the model returns from configure and execute.
        var outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new NewsWebsiteToRSSFeedNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<NewsWebsiteToRSSFeedNodeModel> createNodeView(final int i, final NewsWebsiteToRSSFeedNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new NewsWebsiteToRSSFeedNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
