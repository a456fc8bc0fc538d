/*
 * Supplies the KNIME framework with the node's model and dialog and fixes its ports: one
 * configuration input, and a data table plus a configuration output. Ports cannot be reconfigured
 * because no ports-configuration builder is offered.
 */
package com.bratavan.nodes.spoonacular.operation.getshoppinglist;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetShoppingListNodeFactory extends ConfigurableNodeFactory<GetShoppingListNodeModel> {

	@Override
	public GetShoppingListNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		PortType[] inPorts = { ConfigPortObject.TYPE };
		PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new GetShoppingListNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		// With zero views declared, the framework has no view index to request, and createNodeView
		// just throws.
		return 0;
	}

	@Override
	public NodeView<GetShoppingListNodeModel> createNodeView(int viewIndex, GetShoppingListNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		// Each call builds a new dialog, and settings reach it through loadSettingsFrom.
		return new GetShoppingListNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
