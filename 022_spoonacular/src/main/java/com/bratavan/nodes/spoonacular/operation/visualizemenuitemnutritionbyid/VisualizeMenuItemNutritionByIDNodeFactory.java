/*
 * Creates the node's model and dialog with a fixed port layout: one configuration port in, and a
 * data table plus a configuration port out. No views and no configurable ports are offered.
 */
package com.bratavan.nodes.spoonacular.operation.visualizemenuitemnutritionbyid;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Node factory of the "Visualize Menu Item Nutrition by ID" node.
 */
public class VisualizeMenuItemNutritionByIDNodeFactory
        extends ConfigurableNodeFactory<VisualizeMenuItemNutritionByIDNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public VisualizeMenuItemNutritionByIDNodeModel createNodeModel(
            final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // The table holds the mapped response, and the second output passes the incoming
        // configuration on, since execute returns inObjects[0] in that slot.
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new VisualizeMenuItemNutritionByIDNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views there is no valid view index, so createNodeView is not expected to be
        // reached.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<VisualizeMenuItemNutritionByIDNodeModel> createNodeView(final int viewIndex,
            final VisualizeMenuItemNutritionByIDNodeModel nodeModel) {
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
        return new VisualizeMenuItemNutritionByIDNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the ports fixed in createNodeModel are the only layout.
        return Optional.empty();
    }
}
