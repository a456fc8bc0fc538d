/*
 * Registers the equipment-widget node with KNIME and creates its model with a fixed port layout:
 * one config port in, and a data table plus the same config port type out. It supplies the Options
 * dialog and declares no views.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipeequipmentbyid;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <ul>
 * <li>Equipment Widget</li>
 * <li>Endpoint: /recipes/{id}/equipmentWidget</li>
 * </ul>
 */
public class VisualizeRecipeEquipmentByIDNodeFactory
    extends ConfigurableNodeFactory<VisualizeRecipeEquipmentByIDNodeModel> {

    @Override
    public VisualizeRecipeEquipmentByIDNodeModel createNodeModel(
        final NodeCreationConfiguration creationConfig) {
        // Ports are fixed here and are not taken from creationConfig; because
        // createPortsConfigBuilder returns empty, users cannot add or remove ports.
        final PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new VisualizeRecipeEquipmentByIDNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<VisualizeRecipeEquipmentByIDNodeModel> createNodeView(final int viewIndex,
            final VisualizeRecipeEquipmentByIDNodeModel nodeModel) {
        // Reachable only if a view were requested, and getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(
        final NodeCreationConfiguration creationConfig) {
        return new VisualizeRecipeEquipmentByIDNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty Optional means the node offers no configurable ports, so the arrays built in
        // createNodeModel apply unchanged.
        return Optional.empty();
    }
}
