/*
 * Factory for this node with fixed ports: one configuration port in, and a data table plus the
 * configuration port out. It attaches the options dialog and offers no views.
 */
package com.bratavan.nodes.spoonacular.operation.recipenutritionbyidimage;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * {@link ConfigurableNodeFactory} implementation of "Get Recipe Nutrition Widget".
 * 
 * API description:
 * Create a widget that displays the nutritional information for the recipe.
 */
public class RecipeNutritionByIDImageNodeFactory
    extends ConfigurableNodeFactory<RecipeNutritionByIDImageNodeModel> {

  @Override
  public RecipeNutritionByIDImageNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
    // The port arrays are fixed here and creationConfig is not read. Because
    // createPortsConfigBuilder returns an empty Optional, no port configuration is offered.
    PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE };
    PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE };
    return new RecipeNutritionByIDImageNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<RecipeNutritionByIDImageNodeModel> createNodeView(final int viewIndex,
      final RecipeNutritionByIDImageNodeModel nodeModel) {
    // getNrNodeViews reports zero views, so there is no valid view index and any request for a
    // view throws.
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
    return new RecipeNutritionByIDImageNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    return Optional.empty();
  }
}
