/*
 * Registers the SCIM member listing node. The model gets one configuration input port and two
 * outputs: a data table and the configuration passed along. The options pane serves as its dialog,
 * and the node offers no views.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsscimmembers;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Node factory for ListAnOrganizationsScimMembersNodeModel.
 *
 */
public class ListAnOrganizationsScimMembersNodeFactory
    extends ConfigurableNodeFactory<ListAnOrganizationsScimMembersNodeModel> {

  @Override
  public ListAnOrganizationsScimMembersNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
    PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
    PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
    return new ListAnOrganizationsScimMembersNodeModel(inPorts, outPorts);
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  /**
   * Never reached in normal use because getNrNodeViews reports zero views, so any call is
   * rejected.
   */
  @Override
  public NodeView<ListAnOrganizationsScimMembersNodeModel> createNodeView(final int viewIndex,
      final ListAnOrganizationsScimMembersNodeModel nodeModel) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
    return new ListAnOrganizationsScimMembersNodeDialog();
  }

  /**
   * Returning empty means users cannot add or remove ports, so the layout fixed in createNodeModel
   * is the only one.
   */
  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    return Optional.empty();
  }

}
