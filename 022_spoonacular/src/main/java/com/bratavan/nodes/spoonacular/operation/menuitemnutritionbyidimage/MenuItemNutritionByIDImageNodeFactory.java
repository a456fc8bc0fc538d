/*
 * Wires up the node with a fixed port layout: one configuration-port input, and two outputs, a
 * data table followed by the configuration port passed through. It creates the model with those
 * port types and supplies the options dialog. It declares no views and no user-configurable ports.
 */
package com.bratavan.nodes.spoonacular.operation.menuitemnutritionbyidimage;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the node. Constructs the node model and
 * the dialog; the node has no views.
 */
public class MenuItemNutritionByIDImageNodeFactory
        extends ConfigurableNodeFactory<MenuItemNutritionByIDImageNodeModel> {

    @Override
    public MenuItemNutritionByIDImageNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // This single input carries the server URL and the interceptors that the model reads
        // during execute.
        PortType[] inPorts = {
                ConfigPortObject.TYPE
        };
        // The output order must match the model, which returns the response table first and the
        // incoming configuration object second.
        PortType[] outPorts = {
                BufferedDataTable.TYPE,
                ConfigPortObject.TYPE
        };
        return new MenuItemNutritionByIDImageNodeModel(inPorts, outPorts);
    }

    /**
     * Zero views are declared, so createNodeView below is not expected to be reached; it throws if
     * called.
     */
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<MenuItemNutritionByIDImageNodeModel> createNodeView(int viewIndex, MenuItemNutritionByIDImageNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    protected boolean hasDialog() {
        return true;
    }

    /**
     * Each call returns a new dialog with its own settings instance.
     */
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new MenuItemNutritionByIDImageNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder leaves the port arrays in createNodeModel fixed, so users cannot add or
        // remove ports.
        return Optional.empty();
    }
}
