/*
 * Registers the node by creating its model and its options dialog. The model gets one config input
 * port and two outputs: a data table and the config passed on. The node has no views, and its
 * ports cannot be configured because createPortsConfigBuilder returns empty.
 */
package com.bratavan.nodes.brevo.v3.operation.emailexportrecipients;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class EmailExportRecipientsNodeFactory extends ConfigurableNodeFactory<EmailExportRecipientsNodeModel> {

  @Override
  public EmailExportRecipientsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
    // The creation configuration is ignored; the port layout is fixed.
    final PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
    final PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};

    return new EmailExportRecipientsNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<EmailExportRecipientsNodeModel> createNodeView(final int viewIndex,
      final EmailExportRecipientsNodeModel nodeModel) {
    // Not reached while getNrNodeViews returns 0.
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
    return new EmailExportRecipientsNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    return Optional.empty();
  }

}
