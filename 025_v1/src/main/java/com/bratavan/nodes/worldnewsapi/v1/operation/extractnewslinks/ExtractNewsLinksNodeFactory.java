/*
 * Registers the extract-news-links node with KNIME, with a fixed port layout of one config input
 * and a table plus config output, no views, and a Swing dialog.
 */
package com.bratavan.nodes.worldnewsapi.v1.operation.extractnewslinks;

import com.bratavan.nodes.worldnewsapi.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class ExtractNewsLinksNodeFactory extends ConfigurableNodeFactory<ExtractNewsLinksNodeModel> {

    @Override
    public ExtractNewsLinksNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // The config object is also an output so that another request node can take it as input
        // after this one.
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new ExtractNewsLinksNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<ExtractNewsLinksNodeModel> createNodeView(int viewIndex, ExtractNewsLinksNodeModel nodeModel) {
        // Views are not offered, since getNrNodeViews returns 0; any call here fails with
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new ExtractNewsLinksNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the ports set in createNodeModel cannot be added or removed by
        // the user.
        return Optional.empty();
    }
}
