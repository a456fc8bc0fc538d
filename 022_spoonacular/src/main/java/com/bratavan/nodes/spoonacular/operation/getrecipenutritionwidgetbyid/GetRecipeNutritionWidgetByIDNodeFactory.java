/*
 * Creates the node model with a fixed port layout: one configuration port in, and a data table
 * plus a configuration port out. The factory also supplies the settings dialog and declares no
 * views.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipenutritionwidgetbyid;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetRecipeNutritionWidgetByIDNodeFactory
        extends ConfigurableNodeFactory<GetRecipeNutritionWidgetByIDNodeModel> {

    @Override
    public GetRecipeNutritionWidgetByIDNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // The order matches the model, which returns the response table first and the
        // passed-through configuration second.
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetRecipeNutritionWidgetByIDNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views declared, createNodeView below just throws.
        return 0;
    }

    @Override
    public NodeView<GetRecipeNutritionWidgetByIDNodeModel> createNodeView(
            final int viewIndex,
            final GetRecipeNutritionWidgetByIDNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetRecipeNutritionWidgetByIDNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder leaves no way to add or remove ports, so the arrays above fix the
        // layout.
        return Optional.empty();
    }
}
