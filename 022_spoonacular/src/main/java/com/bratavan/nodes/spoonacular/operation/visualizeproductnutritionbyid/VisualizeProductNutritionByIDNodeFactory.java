/*
 * Tells the node framework how to build the nutrition-widget node: a model with one configuration
 * port in and two ports out, no views, and the options dialog. The outputs are a data table
 * holding the response and the configuration object passed through. Returning no
 * ports-configuration builder keeps this port layout fixed.
 */
package com.bratavan.nodes.spoonacular.operation.visualizeproductnutritionbyid;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "VisualizeProductNutritionByID" Node. Instantly visualize the nutrition of a given
 * product.
 *
 */
public class VisualizeProductNutritionByIDNodeFactory
    extends ConfigurableNodeFactory<VisualizeProductNutritionByIDNodeModel> {

    @Override
    public VisualizeProductNutritionByIDNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Port order matters: the model reads inObjects[0] as the configuration and returns the
        // table before the passed-through configuration.
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new VisualizeProductNutritionByIDNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // No views are declared, which is why createNodeView just throws.
        return 0;
    }

    @Override
    public NodeView<VisualizeProductNutritionByIDNodeModel> createNodeView(final int viewIndex,
        final VisualizeProductNutritionByIDNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new VisualizeProductNutritionByIDNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
