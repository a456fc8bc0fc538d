/*
 * Creates the e-commerce attribution metrics node with one config-port input and two outputs, the
 * response table and a config port. It supplies the options dialog and offers no views and no port
 * configuration.
 */
package com.bratavan.nodes.brevo.v3.operation.getecommerceattributionmetrics;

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
 * "getEcommerceAttributionMetrics" node.
 */
public class GetEcommerceAttributionMetricsNodeFactory extends ConfigurableNodeFactory<GetEcommerceAttributionMetricsNodeModel> {

  @Override
  public GetEcommerceAttributionMetricsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
    final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
    // The table comes first and the config second, the same order the model returns, so chained
    // nodes can reuse the incoming connection settings.
    final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
    return new GetEcommerceAttributionMetricsNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<GetEcommerceAttributionMetricsNodeModel> createNodeView(final int viewIndex,
      final GetEcommerceAttributionMetricsNodeModel nodeModel) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    // The dialog is where the query parameters and the result format are set.
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
    // A new dialog object is built on each call, with its own settings copy.
    return new GetEcommerceAttributionMetricsNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    // Empty, so the port layout above stays fixed.
    return Optional.empty();
  }

}
