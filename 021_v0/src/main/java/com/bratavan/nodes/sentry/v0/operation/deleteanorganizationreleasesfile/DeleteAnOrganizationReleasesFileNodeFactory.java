/*
 * Creates the model and the options dialog for a node that deletes one release file, with no views
 * and a fixed port layout.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanorganizationreleasesfile;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class DeleteAnOrganizationReleasesFileNodeFactory
        extends
            ConfigurableNodeFactory<DeleteAnOrganizationReleasesFileNodeModel> {

    @Override
    public DeleteAnOrganizationReleasesFileNodeModel createNodeModel(
            NodeCreationConfiguration creationConfig) {
        // Every model gets one config-port input and two outputs: a data table for the response,
        // then the config object passed through.
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new DeleteAnOrganizationReleasesFileNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * With a view count of 0 there is no valid view index, so any call fails with
     * UnsupportedOperationException.
     */
    @Override
    public NodeView<DeleteAnOrganizationReleasesFileNodeModel> createNodeView(final int viewIndex,
            final DeleteAnOrganizationReleasesFileNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new DeleteAnOrganizationReleasesFileNodeDialog();
    }

    /**
     * An empty builder means users cannot add or remove ports, so the layout from createNodeModel
     * is the only one.
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
