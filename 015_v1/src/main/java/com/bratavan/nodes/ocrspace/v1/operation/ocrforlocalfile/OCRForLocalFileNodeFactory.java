/*
 * Registers the OCR-for-local-file node with KNIME. It creates the model with a fixed port layout:
 * a config input, plus a table output and a config output. It also supplies the options dialog and
 * declares that the node has no views.
 */
package com.bratavan.nodes.ocrspace.v1.operation.ocrforlocalfile;

import com.bratavan.nodes.ocrspace.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class OCRForLocalFileNodeFactory extends ConfigurableNodeFactory<OCRForLocalFileNodeModel> {

    @Override
    public OCRForLocalFileNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // A single config input port supplies the server URL and HTTP interceptors that the model
        // reads in execute.
        PortType[] inPorts = {ConfigPortObject.TYPE};
        // The second output forwards the incoming config so that later nodes can reuse it.
        PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new OCRForLocalFileNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<OCRForLocalFileNodeModel> createNodeView(int viewIndex, OCRForLocalFileNodeModel nodeModel) {
        // getNrNodeViews reports zero views, so there is no valid view index and any call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new OCRForLocalFileNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the port layout is not user-configurable; the arrays built in
        // createNodeModel are final.
        return Optional.empty();
    }
}
