/*
 * Wires the Visualize Equipment node together. createNodeModel fixes one config-port input and two
 * outputs, a data table followed by a config port, and createNodeDialogPane supplies the options
 * dialog. The node offers no views.
 */
package com.bratavan.nodes.spoonacular.operation.visualizeequipment;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Node factory for the <em>Visualize Equipment</em> node.
 *
 */
public class VisualizeEquipmentNodeFactory extends ConfigurableNodeFactory<VisualizeEquipmentNodeModel> {

    @Override
    public VisualizeEquipmentNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // With one input port, the model's execute and configure take the branch that returns the
        // table plus the passed-through input.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new VisualizeEquipmentNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // Reporting zero views leaves no valid view index, and createNodeView throws if called.
        return 0;
    }

    @Override
    public NodeView<VisualizeEquipmentNodeModel> createNodeView(final int viewIndex, final VisualizeEquipmentNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new VisualizeEquipmentNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means there are no user-configurable port groups; the ports come only
        // from the arrays in createNodeModel.
        return Optional.empty();
    }
}
