/*
 * Creates the menu item search node: a model with one config-port input and two outputs (a data
 * table and a config port), the options dialog, no views, and ports that users cannot reconfigure.
 */
package com.bratavan.nodes.spoonacular.operation.searchmenuitems;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class SearchMenuItemsNodeFactory extends ConfigurableNodeFactory<SearchMenuItemsNodeModel> {

	@Override
	public SearchMenuItemsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// The order of these arrays sets the port indexes the model sees: input 0 is the config
		// port, output 0 the table, output 1 the config port.
		final PortType[] inPorts = { ConfigPortObject.TYPE };
		final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new SearchMenuItemsNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		// Zero views means KNIME is not expected to call createNodeView, which throws.
		return 0;
	}

	@Override
	public NodeView<SearchMenuItemsNodeModel> createNodeView(int viewIndex, SearchMenuItemsNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new SearchMenuItemsNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty Optional leaves the ports fixed to those passed to the model.
		return Optional.empty();
	}

}
