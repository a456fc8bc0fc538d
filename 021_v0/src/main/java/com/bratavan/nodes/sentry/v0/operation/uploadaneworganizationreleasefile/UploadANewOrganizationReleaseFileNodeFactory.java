/*
 * Registers the upload node with KNIME: the model gets one connection-configuration input port and
 * two outputs, a response table and that configuration passed through. The dialog is the options
 * pane from this package, and the node offers no views and no user-configurable ports.
 */
package com.bratavan.nodes.sentry.v0.operation.uploadaneworganizationreleasefile;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "UploadANewOrganizationReleaseFile" Node. 
 *
 */
public class UploadANewOrganizationReleaseFileNodeFactory 
        extends ConfigurableNodeFactory<UploadANewOrganizationReleaseFileNodeModel> {

    @Override
    public UploadANewOrganizationReleaseFileNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
      // The port layout is fixed here; createPortsConfigBuilder returns empty, so users cannot add
      // or remove ports.
      PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
      PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
      return new UploadANewOrganizationReleaseFileNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
      return 0;
    }

    @Override
    public NodeView<UploadANewOrganizationReleaseFileNodeModel> createNodeView(final int viewIndex,
        final UploadANewOrganizationReleaseFileNodeModel nodeModel) {
      // The framework does not reach this while getNrNodeViews returns 0.
      throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
      return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
      return new UploadANewOrganizationReleaseFileNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
      return Optional.empty();
    }
}
