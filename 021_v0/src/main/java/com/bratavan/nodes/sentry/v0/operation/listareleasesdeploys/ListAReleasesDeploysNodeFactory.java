/*
 * Registers the node with one configuration input port and two outputs, a data table and the
 * configuration passed through, plus the options dialog and no views. The creation configuration
 * is ignored by both the model and the dialog factory methods. Because no ports configuration
 * builder is supplied, this port layout cannot be changed by the user.
 */
package com.bratavan.nodes.sentry.v0.operation.listareleasesdeploys;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "ListAReleasesDeploys" Node.
 * Returns a list of deploys based on the organization and version
 *
 */
public class ListAReleasesDeploysNodeFactory
    extends ConfigurableNodeFactory<ListAReleasesDeploysNodeModel> {

  /**
   * {@inheritDoc}
   */
  @Override
  public ListAReleasesDeploysNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
    // Exactly one input port here, so the model's branches for zero inputs are not taken for nodes
    // created by this factory.
    final PortType[] inPorts = new PortType[]{ ConfigPortObject.TYPE };
    final PortType[] outPorts = new PortType[]{
        BufferedDataTable.TYPE, ConfigPortObject.TYPE};
    return new ListAReleasesDeploysNodeModel(inPorts, outPorts);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected int getNrNodeViews() {
    // Zero views are declared, so the framework has no reason to call createNodeView, which
    // throws.
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public NodeView<ListAReleasesDeploysNodeModel> createNodeView(final int viewIndex,
      final ListAReleasesDeploysNodeModel nodeModel) {
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean hasDialog() {
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
    return new ListAReleasesDeploysNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    // An empty builder leaves the ports fixed as declared in createNodeModel.
    return Optional.empty();
  }

}
