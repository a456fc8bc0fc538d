/*
 * Tells KNIME how to build the menu-item autocomplete node: a model with one config input port,
 * two outputs, the options dialog and no views. The outputs are the response table and the config
 * object passed through. The ports are fixed because createPortsConfigBuilder returns empty, and
 * the creation configuration is not read.
 */
package com.bratavan.nodes.spoonacular.operation.autocompletemenuitemsearch;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * {@link ConfigurableNodeFactory} for the "AutocompleteMenuItemSearch" Node. Returns menu ítems that
 * match with the query.
 */
public class AutocompleteMenuItemSearchNodeFactory
    extends ConfigurableNodeFactory<AutocompleteMenuItemSearchNodeModel> {

  @Override
  public AutocompleteMenuItemSearchNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
    PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
    // The output order matches what the model returns: the table first, then the config.
    PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
    return new AutocompleteMenuItemSearchNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<AutocompleteMenuItemSearchNodeModel> createNodeView(final int viewIndex,
      final AutocompleteMenuItemSearchNodeModel nodeModel) {
    // getNrNodeViews reports zero, so no view index is valid here.
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
    return new AutocompleteMenuItemSearchNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    return Optional.empty();
  }
}
