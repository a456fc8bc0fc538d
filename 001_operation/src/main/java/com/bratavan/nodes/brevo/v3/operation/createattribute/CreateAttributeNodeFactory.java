/*
 * Registers the create-attribute node. It is built with one config input port and two outputs: a
 * result table, and the input config passed through. It supplies the Options dialog and provides
 * no views and no configurable ports.
 */
package com.bratavan.nodes.brevo.v3.operation.createattribute;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class CreateAttributeNodeFactory extends ConfigurableNodeFactory<CreateAttributeNodeModel> {

  @Override
  public CreateAttributeNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
    final var inPorts = new PortType[]{ConfigPortObject.TYPE};
    // The output order must match what the model returns: the response table first, then the
    // incoming config object.
    final var outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
    return new CreateAttributeNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<CreateAttributeNodeModel> createNodeView(int viewIndex, CreateAttributeNodeModel nodeModel) {
    // Not reached in normal use, because getNrNodeViews reports zero views.
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
    return new CreateAttributeNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    // An empty builder keeps the ports fixed; the creation configuration therefore does not change
    // the port layout.
    return Optional.empty();
  }

}
