/*
 * Registers the visualize-taste node with KNIME. createNodeModel gives it one config-port input
 * and two outputs: a data table, then the config port passed through. createNodeDialogPane
 * supplies the options dialog. The node declares zero views, and createNodeView only throws.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipetaste;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class VisualizeRecipeTasteNodeFactory extends ConfigurableNodeFactory<VisualizeRecipeTasteNodeModel> {

	@Override
	public VisualizeRecipeTasteNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new VisualizeRecipeTasteNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<VisualizeRecipeTasteNodeModel> createNodeView(int viewIndex, VisualizeRecipeTasteNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new VisualizeRecipeTasteNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder keeps the port layout fixed to the arrays built in createNodeModel.
		return Optional.empty();
	}
}
