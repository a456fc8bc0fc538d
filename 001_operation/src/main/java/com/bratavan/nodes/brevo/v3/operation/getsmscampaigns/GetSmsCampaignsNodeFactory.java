/*
 * Registers the node with KNIME with a fixed port layout: one config-port input, and two outputs,
 * a data table plus that config port passed through. It has one dialog and no views.
 * createPortsConfigBuilder returns empty, so users cannot add or remove ports.
 */
package com.bratavan.nodes.brevo.v3.operation.getsmscampaigns;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetSmsCampaignsNodeFactory
    extends ConfigurableNodeFactory<GetSmsCampaignsNodeModel> {

  @Override
  public GetSmsCampaignsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
    // With this layout the model's getNrInPorts() is 1, so it takes connection details from the
    // input and forwards it as a second output.
    final var inPorts = new PortType[] {ConfigPortObject.TYPE};
    final var outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
    return new GetSmsCampaignsNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    // With zero views there is no valid index, which is why createNodeView below simply throws.
    return 0;
  }

  @Override
  public NodeView<GetSmsCampaignsNodeModel> createNodeView(
      int viewIndex, GetSmsCampaignsNodeModel nodeModel) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
    return new GetSmsCampaignsNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    return Optional.empty();
  }
}
