/*
 * Wires the campaigns node into KNIME with one configuration port in, a data table and the same
 * configuration port type out, no views, and the Swing dialog defined alongside. Ports are fixed,
 * since no ports configuration builder is offered.
 */
package com.bratavan.nodes.brevo.v3.operation.getwhatsappcampaigns;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetWhatsAppCampaigns" Node.
 */
public class GetWhatsAppCampaignsNodeFactory extends
    ConfigurableNodeFactory<GetWhatsAppCampaignsNodeModel> {

  /**
   * {@inheritDoc}
   */
  @Override
  public GetWhatsAppCampaignsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
    final PortType[] inPorts = { ConfigPortObject.TYPE };
    final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
    // Port order matters: the model returns the response table at index 0 and passes the input
    // config object through at index 1.
    return new GetWhatsAppCampaignsNodeModel((inPorts), (outPorts));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public NodeView<GetWhatsAppCampaignsNodeModel> createNodeView(final int viewIndex,
      final GetWhatsAppCampaignsNodeModel nodeModel) {
    // Not reached through the framework while getNrNodeViews returns 0.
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
    return new GetWhatsAppCampaignsNodeDialog();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    return Optional.empty();
  }
}
