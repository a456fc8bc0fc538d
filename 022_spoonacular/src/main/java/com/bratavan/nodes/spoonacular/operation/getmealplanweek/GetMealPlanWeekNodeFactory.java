/*
 * Registers the node with the framework. The model gets a fixed layout of one config input port
 * and two outputs, a data table and the config passed through. The node has no views but does have
 * the options dialog.
 */
package com.bratavan.nodes.spoonacular.operation.getmealplanweek;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetMealPlanWeekNodeFactory extends ConfigurableNodeFactory<GetMealPlanWeekNodeModel> {

	@Override
	public GetMealPlanWeekNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// Output order, table first and config second, must match the array order the model's
		// execute and configure return.
		PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new GetMealPlanWeekNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<GetMealPlanWeekNodeModel> createNodeView(int viewIndex, GetMealPlanWeekNodeModel nodeModel) {
		// Not reached through the view count, because getNrNodeViews reports zero views.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new GetMealPlanWeekNodeDialog();
	}

	@Override
	protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Empty, so the user cannot add or remove ports and only the arrays built in
		// createNodeModel apply.
		return Optional.empty();
	}
}
