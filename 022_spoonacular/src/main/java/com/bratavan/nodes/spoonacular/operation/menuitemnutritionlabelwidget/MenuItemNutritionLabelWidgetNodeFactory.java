/*
 * Creates the model and the dialog for the node. It declares one ConfigPortObject input and two
 * outputs, the response table and then a ConfigPortObject. The node has a dialog but no views, and
 * its ports cannot be reconfigured.
 */
package com.bratavan.nodes.spoonacular.operation.menuitemnutritionlabelwidget;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "MenuItemNutritionLabelWidget" Node.
 */
public class MenuItemNutritionLabelWidgetNodeFactory
        extends ConfigurableNodeFactory<MenuItemNutritionLabelWidgetNodeModel> {

	@Override
	public MenuItemNutritionLabelWidgetNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Both port arrays are fixed. The model's configure and execute return their results in
        // this output order: table first, then config.
        PortType[] inPorts = { ConfigPortObject.TYPE };
        PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new MenuItemNutritionLabelWidgetNodeModel(inPorts, outPorts);
	}

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views declared, no valid index reaches createNodeView.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<MenuItemNutritionLabelWidgetNodeModel> createNodeView(final int viewIndex,
            final MenuItemNutritionLabelWidgetNodeModel nodeModel) {
        // Any call is rejected, because no view index exists.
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
        return new MenuItemNutritionLabelWidgetNodeDialog();
    }
    
	@Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means users cannot add or remove ports.
        return Optional.empty();
    }
}
