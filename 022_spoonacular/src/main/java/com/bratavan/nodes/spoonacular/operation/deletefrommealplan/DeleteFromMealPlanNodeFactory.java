/*
 * Registers the node with KNIME: it creates the model with one ConfigPortObject input and two
 * outputs, a data table followed by the configuration passed through, and supplies the options
 * dialog. The node has no views and a fixed port layout.
 */
package com.bratavan.nodes.spoonacular.operation.deletefrommealplan;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * &lt;code&gt;NodeFactory&lt;/code&gt; for the &quot;DeleteFromMealPlan&quot; Node.
 * This node &quot;Remove items from the meal plan.&quot;.
 * 
 */
public class DeleteFromMealPlanNodeFactory extends ConfigurableNodeFactory<DeleteFromMealPlanNodeModel> {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DeleteFromMealPlanNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// The output order here must match the arrays execute and configure return: the table
		// first, then the incoming configuration.
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new DeleteFromMealPlanNodeModel(inPorts, outPorts);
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
	public NodeView<DeleteFromMealPlanNodeModel> createNodeView(final int viewIndex,
			final DeleteFromMealPlanNodeModel nodeModel) {
		// getNrNodeViews returns 0, so there is no valid view index for this call.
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
		return new DeleteFromMealPlanNodeDialog();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Empty means the port layout cannot be changed by the user; the arrays in createNodeModel
		// are the only layout.
		return Optional.empty();
	}
}
