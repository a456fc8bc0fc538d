/*
 * Creates the remote-file OCR node's model and dialog, with a fixed port layout and no views.
 */
package com.bratavan.nodes.ocrspace.v1.operation.ocrforremotefile;

import com.bratavan.nodes.ocrspace.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class OCRForRemoteFileNodeFactory extends ConfigurableNodeFactory<OCRForRemoteFileNodeModel> {

  @Override
  public OCRForRemoteFileNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
    // One configuration input. The outputs are the response table plus the configuration passed
    // on, matching the two objects the model's execute returns.
    final PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
    final PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
    return new OCRForRemoteFileNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<OCRForRemoteFileNodeModel> createNodeView(final int viewIndex,
      final OCRForRemoteFileNodeModel nodeModel) {
    // This is reached only for a view index, and getNrNodeViews declares none.
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
    return new OCRForRemoteFileNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    // Empty means no user-adjustable ports, so the arrays above are the only port layout.
    return Optional.empty();
  }

}
