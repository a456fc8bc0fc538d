/*
 * Registers the node with KNIME. It has one fixed input port carrying a config object, and two
 * outputs: a data table and the config object, which the model forwards. It has no views and a
 * fixed port layout, and it uses QuickAnswerNodeDialog for configuration.
 */
package com.bratavan.nodes.spoonacular.operation.quickanswer;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "QuickAnswer" Node.
 */
public class QuickAnswerNodeFactory extends ConfigurableNodeFactory<QuickAnswerNodeModel> {

  @Override
  public QuickAnswerNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
    // Port order matters: the model reads the config from inObjects[0] and inSpecs[0].
    PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
    // The second output carries the incoming config on, so later nodes can reuse the same
    // connection settings.
    PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
    return new QuickAnswerNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<QuickAnswerNodeModel> createNodeView(int viewIndex, QuickAnswerNodeModel nodeModel) {
    // With zero views declared, any call here throws.
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
    return new QuickAnswerNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    // An empty builder means users cannot add or remove ports; the arrays built above are final.
    return Optional.empty();
  }

}
