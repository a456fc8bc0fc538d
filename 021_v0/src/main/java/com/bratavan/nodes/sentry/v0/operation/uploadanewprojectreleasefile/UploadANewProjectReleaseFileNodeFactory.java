/*
 * Creates the upload node's model and dialog with a fixed port layout and no views.
 */
package com.bratavan.nodes.sentry.v0.operation.uploadanewprojectreleasefile;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class UploadANewProjectReleaseFileNodeFactory
        extends ConfigurableNodeFactory<UploadANewProjectReleaseFileNodeModel> {

    /**
     * One configuration input. The outputs are the response table followed by a configuration
     * port, the same order in which the model returns its objects.
     */
    @Override
    public UploadANewProjectReleaseFileNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new UploadANewProjectReleaseFileNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * Not reached in normal use because getNrNodeViews reports zero views; any call is rejected
     * with an exception.
     */
    @Override
    public NodeView<UploadANewProjectReleaseFileNodeModel> createNodeView(final int viewIndex,
            final UploadANewProjectReleaseFileNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new UploadANewProjectReleaseFileNodeDialog();
    }

    /**
     * An empty builder means users cannot add or remove ports, so the arrays from createNodeModel
     * are the node's only layout.
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
