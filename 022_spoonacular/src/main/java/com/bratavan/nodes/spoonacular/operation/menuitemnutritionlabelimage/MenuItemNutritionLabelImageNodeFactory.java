/*
 * Registers the node with KNIME. It has one configuration input port and two outputs, a data table
 * and the configuration port type passed through. It has no views and a dialog. Its ports are
 * fixed, because createPortsConfigBuilder returns empty.
 */
package com.bratavan.nodes.spoonacular.operation.menuitemnutritionlabelimage;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "MenuItemNutritionLabelImage" Node.
 *
 */
public class MenuItemNutritionLabelImageNodeFactory extends ConfigurableNodeFactory<MenuItemNutritionLabelImageNodeModel> {

    /**
     * {@inheritDoc}
     */
	@Override
    public MenuItemNutritionLabelImageNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
    	// These arrays fix the model's getNrInPorts() at one and its output count at two.
    	PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
    	PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new MenuItemNutritionLabelImageNodeModel(inPorts, outPorts);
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
    public NodeView<MenuItemNutritionLabelImageNodeModel> createNodeView(final int viewIndex,
            final MenuItemNutritionLabelImageNodeModel nodeModel) {
        // getNrNodeViews reports zero, so no valid viewIndex exists for this method.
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
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        // A new dialog is created on each call, and each dialog owns its own settings object.
        return new MenuItemNutritionLabelImageNodeDialog();
    }

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Empty means users cannot add or remove ports; the fixed arrays in createNodeModel apply.
		return Optional.empty();
	}

}
