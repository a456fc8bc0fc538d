/*
 * Creates the node model with one config-port input and two outputs, the response table followed
 * by the config port, and supplies the dialog. The node has no views and no user-configurable
 * ports.
 */
package com.bratavan.nodes.spoonacular.operation.addtomealplan;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "AddToMealPlan" Node.
 * 
 *
 * This node factory derives from {@link ConfigurableNodeFactory}.
 *
 */
public class AddToMealPlanNodeFactory extends ConfigurableNodeFactory<AddToMealPlanNodeModel> {

    /**
     * {@inheritDoc}
     */
	@Override
	public AddToMealPlanNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		final PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
		// This output order must match what the model returns: the table first, then the input
		// config object passed through.
		final PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
		return new AddToMealPlanNodeModel(inPorts, outPorts);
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
    public NodeView<AddToMealPlanNodeModel> createNodeView(final int viewIndex, final AddToMealPlanNodeModel nodeModel) {
        // getNrNodeViews reports zero views, so no valid index exists for this method.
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
	    return new AddToMealPlanNodeDialog();
	}

    /**
     * {@inheritDoc}
     */
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder keeps the port layout fixed to the arrays built in createNodeModel.
		return Optional.empty();
	}
}
