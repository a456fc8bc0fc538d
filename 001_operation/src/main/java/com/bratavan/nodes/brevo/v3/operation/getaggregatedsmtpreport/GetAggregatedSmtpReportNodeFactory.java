/*
 * Creates the aggregated SMTP report node. It has one config input port, a table output and a
 * config output, the Options dialog, no views, and fixed ports.
 */
package com.bratavan.nodes.brevo.v3.operation.getaggregatedsmtpreport;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

@SuppressWarnings("restriction")
public class GetAggregatedSmtpReportNodeFactory
    extends ConfigurableNodeFactory<GetAggregatedSmtpReportNodeModel> {

  @Override
  public GetAggregatedSmtpReportNodeModel createNodeModel(
      NodeCreationConfiguration creationConfig) {
    // The second output port has the same config type as the input, so the model can pass the
    // incoming config object through.
    PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
    PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE,
        ConfigPortObject.TYPE };

    return new GetAggregatedSmtpReportNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<GetAggregatedSmtpReportNodeModel> createNodeView(
      int viewIndex, GetAggregatedSmtpReportNodeModel nodeModel) {
    // getNrNodeViews returns 0, so no view index is valid here.
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(
      NodeCreationConfiguration creationConfig) {
    return new GetAggregatedSmtpReportNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    // An empty builder means the user cannot add or remove ports.
    return Optional.empty();
  }
}
