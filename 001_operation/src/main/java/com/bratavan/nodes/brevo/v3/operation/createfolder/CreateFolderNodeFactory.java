/*
 * Tells the platform how to build the node: a model with one configuration port in, and a data
 * table plus the configuration port out, together with the options dialog and no views.
 */
package com.bratavan.nodes.brevo.v3.operation.createfolder;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
* Node factory for the "CreateFolder" node.
*/
public class CreateFolderNodeFactory extends ConfigurableNodeFactory<CreateFolderNodeModel> {

  @Override
  public CreateFolderNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
    // The port layout is fixed, because createPortsConfigBuilder returns empty and so offers no
    // way to add or remove ports.
    final PortType[] inPorts = new PortType[] {
        ConfigPortObject.TYPE
    };
    final PortType[] outPorts = new PortType[] {
        BufferedDataTable.TYPE,
        ConfigPortObject.TYPE
    };
    return new CreateFolderNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<CreateFolderNodeModel> createNodeView(int viewIndex, CreateFolderNodeModel nodeModel) {
    // Not reached in normal use, since getNrNodeViews reports zero views.
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
    return new CreateFolderNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    return Optional.empty();
  }
}
