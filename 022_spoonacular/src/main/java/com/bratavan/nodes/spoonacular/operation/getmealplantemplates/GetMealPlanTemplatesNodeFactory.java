/*
 * Wires the meal-plan-templates node into KNIME. It creates the model with one config-port input
 * and two outputs: the response table and the unchanged config port. It also creates the options
 * dialog. The node has no views and no user-configurable ports.
 */
package com.bratavan.nodes.spoonacular.operation.getmealplantemplates;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetMealPlanTemplatesNodeFactory extends ConfigurableNodeFactory<GetMealPlanTemplatesNodeModel> {

	@Override
	public GetMealPlanTemplatesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		PortType[] inPorts = { ConfigPortObject.TYPE };
		// The second output reuses the input port type, so the config can be chained on to the
		// next node.
		PortType[] outPorts = { BufferedDataTable.TYPE, inPorts[0] };
		return new GetMealPlanTemplatesNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<GetMealPlanTemplatesNodeModel> createNodeView(int viewIndex,
			GetMealPlanTemplatesNodeModel nodeModel) {
		// Not reached in normal use, because getNrNodeViews reports zero views.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new GetMealPlanTemplatesNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
