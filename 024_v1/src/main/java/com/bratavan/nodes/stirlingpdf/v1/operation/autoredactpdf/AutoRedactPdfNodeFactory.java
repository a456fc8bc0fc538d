/*
 * Registers the AutoRedactPdf node with one config input port and two outputs: a data table
 * followed by the config passed through. The node has its dialog but no views, and users cannot
 * change its ports.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.autoredactpdf;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "AutoRedactPdf" Node.
 */
public class AutoRedactPdfNodeFactory extends ConfigurableNodeFactory<AutoRedactPdfNodeModel> {

    @Override
    public AutoRedactPdfNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The ports are fixed here, and creationConfig is not consulted; the model relies on this
        // order of output ports.
        final PortType[] inPorts = { ConfigPortObject.TYPE };
        final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new AutoRedactPdfNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // Zero views, so the framework has no reason to call createNodeView, which only throws.
        return 0;
    }

    @Override
    public NodeView<AutoRedactPdfNodeModel> createNodeView(int viewIndex, AutoRedactPdfNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new AutoRedactPdfNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means no ports configuration builder, so the port layout above cannot be changed
        // by the user.
        return Optional.empty();
    }
    
}
