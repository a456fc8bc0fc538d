/*
 * Creates the nutrition label node's model and dialog and fixes its ports: one config input, and
 * two outputs, a data table followed by the config passed on. The node declares no views, and
 * because no port configuration builder is offered, its ports cannot be changed.
 */
package com.bratavan.nodes.spoonacular.operation.productnutritionlabelwidget;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "ProductNutritionLabelWidget" Node.
 * 
 */
public class ProductNutritionLabelWidgetNodeFactory 
        extends ConfigurableNodeFactory<ProductNutritionLabelWidgetNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public ProductNutritionLabelWidgetNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// Order matters: the model returns the response table at index 0 and the incoming config
		// object at index 1.
		final PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
		final PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};

        return new ProductNutritionLabelWidgetNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<ProductNutritionLabelWidgetNodeModel> createNodeView(final int viewIndex,
            final ProductNutritionLabelWidgetNodeModel nodeModel) {
        // The view count is 0, so no view index is valid and every call throws.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hasDialog() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new ProductNutritionLabelWidgetNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
