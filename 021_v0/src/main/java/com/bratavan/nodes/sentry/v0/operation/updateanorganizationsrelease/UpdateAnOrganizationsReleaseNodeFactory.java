/*
 * Creates the node for updating an organization's release: a model with one configuration input
 * port and two outputs, the response table and the passed-on configuration, plus the options
 * dialog. The node has no views and no configurable ports, so the port layout fixed here is the
 * one the model gets.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanorganizationsrelease;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "UpdateAnOrganizationsRelease" Node.
 *
 * <p>Updates an organization's release.
 */
public class UpdateAnOrganizationsReleaseNodeFactory
    extends ConfigurableNodeFactory<UpdateAnOrganizationsReleaseNodeModel> {

  /** {@inheritDoc} */
  @Override
  public UpdateAnOrganizationsReleaseNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
      // With one input port the model's getNrInPorts() is 1, so execute takes the configuration
      // from inObjects[0].
      PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
      PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
      return new UpdateAnOrganizationsReleaseNodeModel(inPorts, outPorts);

  }

  /** {@inheritDoc} */
  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  /** {@inheritDoc} */
  @Override
  public NodeView<UpdateAnOrganizationsReleaseNodeModel> createNodeView(
      final int viewIndex, final UpdateAnOrganizationsReleaseNodeModel nodeModel) {
    // Views aren't supported; getNrNodeViews reports none, so no view index is valid.
    throw new UnsupportedOperationException();
  }

  /** {@inheritDoc} */
  @Override
  protected boolean hasDialog() {
    return true;
  }

  /** {@inheritDoc} */
  @Override
  protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
    return new UpdateAnOrganizationsReleaseNodeDialog();
  }

  /** {@inheritDoc} */
  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    // With no ports configuration, users can't add or remove ports, and the arrays from
    // createNodeModel apply.
    return Optional.empty();
  }
}
