/*
 * Creates the getDomains node model with one config-port input and two outputs, a data table and a
 * config port. The node has no views, no dialog and no user-configurable ports.
 */
package com.bratavan.nodes.brevo.v3.operation.getdomains;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * This is the node factory of the
 * "getDomains" node.
 */
public class GetDomainsNodeFactory extends ConfigurableNodeFactory<GetDomainsNodeModel> {

  @Override
  public GetDomainsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
    final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
    // Output order matters: the model returns the response table first and the incoming config
    // object second, so a downstream node can reuse the same connection settings.
    final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
    return new GetDomainsNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<GetDomainsNodeModel> createNodeView(final int viewIndex, final GetDomainsNodeModel nodeModel) {
    // Never reached in normal use, because getNrNodeViews reports zero views.
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return false;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    return Optional.empty();
  }

}
