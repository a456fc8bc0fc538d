/*
 * Creates the node model with one configuration input port and two outputs, a data table followed
 * by the same configuration port type, and pairs it with the Options dialog; the node has no views
 * and no user-configurable ports.
 */
package com.bratavan.nodes.spoonacular.operation.getmealplantemplate;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetMealPlanTemplateNodeFactory extends ConfigurableNodeFactory<GetMealPlanTemplateNodeModel> {

  @Override
  public GetMealPlanTemplateNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
    final PortType[] inTypes;
    final PortType[] outTypes;

    {
      // Port order matters: the model returns the response table first and passes the input
      // configuration object through as the second output.
      inTypes = new PortType[] { ConfigPortObject.TYPE };
      outTypes = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
    }

    return new GetMealPlanTemplateNodeModel(inTypes, outTypes);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<GetMealPlanTemplateNodeModel> createNodeView(int viewIndex, GetMealPlanTemplateNodeModel nodeModel) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
    return new GetMealPlanTemplateNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    // Empty means the port layout above is fixed.
    return Optional.empty();
  }

}
