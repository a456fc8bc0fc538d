/*
 * Registers the ClearMealPlanDay node with KNIME. It creates the model with one config-port input
 * and two outputs, a data table and the config port, supplies the options dialog and declares no
 * views. The port layout is fixed in createNodeModel, because createPortsConfigBuilder returns
 * empty.
 */
package com.bratavan.nodes.spoonacular.operation.clearmealplanday;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "ClearMealPlanDay" Node.
 */
public class ClearMealPlanDayNodeFactory
        extends ConfigurableNodeFactory<ClearMealPlanDayNodeModel> {

    @Override
    public ClearMealPlanDayNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// The model branches on getNrInPorts() == 0. With this single input port it takes the
		// branch that returns both the table and the passed-through config port.
		PortType[] inPorts =  new PortType[] {ConfigPortObject.TYPE};
		PortType[] outPorts =  new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new ClearMealPlanDayNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With a view count of 0 there is no valid view index, and createNodeView throws on any
        // call.
        return 0;
    }

    @Override
    public NodeView<ClearMealPlanDayNodeModel> createNodeView(final int viewIndex,
            final ClearMealPlanDayNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new ClearMealPlanDayNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the user cannot add or remove ports on this node.
        return Optional.empty();
    }
}
