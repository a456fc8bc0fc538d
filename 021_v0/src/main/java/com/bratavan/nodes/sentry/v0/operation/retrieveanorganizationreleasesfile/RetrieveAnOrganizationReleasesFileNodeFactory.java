/*
 * Registers the node with KNIME. It fixes one configuration input port and two outputs (the
 * response table plus the configuration passed through), declares no views, and supplies the
 * options dialog.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanorganizationreleasesfile;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RetrieveAnOrganizationReleasesFileNodeFactory extends
    ConfigurableNodeFactory<RetrieveAnOrganizationReleasesFileNodeModel> {

  @Override
  public RetrieveAnOrganizationReleasesFileNodeModel createNodeModel(
      NodeCreationConfiguration creationConfig) {
    // Ports are hard-coded here; with no ports builder (see below) they cannot be changed by the
    // user.
    final PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
    final PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
    return new RetrieveAnOrganizationReleasesFileNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    // Zero views are declared, so createNodeView throws for any index.
    return 0;
  }

  @Override
  public NodeView<RetrieveAnOrganizationReleasesFileNodeModel> createNodeView(int viewIndex,
      RetrieveAnOrganizationReleasesFileNodeModel nodeModel) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
    return new RetrieveAnOrganizationReleasesFileNodeDialog();
  }

  @Override
  protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
    // Empty means no user-configurable ports, so the port layout always comes from
    // createNodeModel.
    return Optional.empty();
  }
}
