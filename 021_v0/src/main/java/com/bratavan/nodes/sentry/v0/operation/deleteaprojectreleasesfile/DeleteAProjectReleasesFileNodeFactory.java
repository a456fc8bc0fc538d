/*
 * Builds the model with one config input port and two outputs, a data table followed by the config
 * passed through, pairs it with the options dialog, and declares no views and no user-configurable
 * ports.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteaprojectreleasesfile;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * The node factory.
 */
public class DeleteAProjectReleasesFileNodeFactory extends ConfigurableNodeFactory<DeleteAProjectReleasesFileNodeModel> {

    @Override
    public DeleteAProjectReleasesFileNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Port order must match the arrays the model returns: the table at index 0 and the config
        // at index 1.
        final PortType[] inPorts = new PortType[] {
                ConfigPortObject.TYPE
            };
        final PortType[] outPorts = new PortType[] {
                BufferedDataTable.TYPE,
                ConfigPortObject.TYPE
            };
        return new DeleteAProjectReleasesFileNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<DeleteAProjectReleasesFileNodeModel> createNodeView(final int viewIndex,
        final DeleteAProjectReleasesFileNodeModel nodeModel) {
        // With getNrNodeViews returning 0 there is no valid view index, so any call here is
        // rejected.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new DeleteAProjectReleasesFileNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
