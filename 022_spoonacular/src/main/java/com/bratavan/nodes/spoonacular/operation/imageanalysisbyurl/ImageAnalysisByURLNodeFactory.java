/*
 * Creates the node with one configuration input port and two outputs, the response table and the
 * passed-through configuration, plus one options dialog and no views. The port layout is fixed: no
 * ports configuration builder is offered, and the creation configuration is not read.
 */
package com.bratavan.nodes.spoonacular.operation.imageanalysisbyurl;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Image Analysis By URL" Node.
 */
public class ImageAnalysisByURLNodeFactory extends ConfigurableNodeFactory<ImageAnalysisByURLNodeModel> {

    @Override
    public ImageAnalysisByURLNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = { ConfigPortObject.TYPE };
        PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        
        return new ImageAnalysisByURLNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<ImageAnalysisByURLNodeModel> createNodeView(final int viewIndex,
            final ImageAnalysisByURLNodeModel nodeModel) {
        // getNrNodeViews reports zero, so there is no valid view index to serve.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new ImageAnalysisByURLNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means users cannot add or remove ports on this node.
        return Optional.empty();
    }
}
