/*
 * Wires the upload node into the framework: it creates the model with a fixed port layout,
 * supplies the settings dialog, and declares that the node has no views. The model gets one
 * ConfigPortObject input and produces a data table plus a ConfigPortObject output. No ports
 * configuration builder is offered, so the user cannot add or remove ports.
 */
package com.bratavan.nodes.brevo.v3.operation.uploadimagetogallery;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "UploadImageToGalleryNode" Node.
 *
 */
public class UploadImageToGalleryNodeFactory extends ConfigurableNodeFactory<UploadImageToGalleryNodeModel> {

    @Override
    public UploadImageToGalleryNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        // Output order matters: the model returns the response table first and the passed-through
        // config object second.
        final PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new UploadImageToGalleryNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<UploadImageToGalleryNodeModel> createNodeView(final int viewIndex, final UploadImageToGalleryNodeModel nodeModel) {
        // getNrNodeViews returns 0, so there is no valid view index for this method to serve.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new UploadImageToGalleryNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
