/*
 * Registers the node with KNIME. The model it creates takes one config port in and produces a data
 * table plus a config port out. It supplies the options dialog, declares no views and offers no
 * port configuration.
 */
package com.bratavan.nodes.brevo.v3.operation.updateemailcampaign;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Node factory of the node "Update Email Campaign".
 */
public class UpdateEmailCampaignNodeFactory extends ConfigurableNodeFactory<UpdateEmailCampaignNodeModel> {

  @Override
  public UpdateEmailCampaignNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
    // The input config port supplies the server URL and the client interceptors the model uses for
    // the request.
    PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
    PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
    return new UpdateEmailCampaignNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<UpdateEmailCampaignNodeModel> createNodeView(final int viewIndex,
      final UpdateEmailCampaignNodeModel nodeModel) {
    // Not reached through the framework, since getNrNodeViews reports 0 views.
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
    return new UpdateEmailCampaignNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    // An empty builder keeps the fixed port layout defined in createNodeModel.
    return Optional.empty();
  }
}
