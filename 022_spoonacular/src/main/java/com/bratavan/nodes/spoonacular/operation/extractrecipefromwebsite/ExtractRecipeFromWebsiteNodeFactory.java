/*
 * Registers the node with a fixed port layout: one configuration input, and two outputs, a data
 * table followed by the configuration. The node has no views but does have the options dialog. The
 * empty ports-configuration builder leaves no ports for users to add or remove.
 */
package com.bratavan.nodes.spoonacular.operation.extractrecipefromwebsite;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class ExtractRecipeFromWebsiteNodeFactory extends ConfigurableNodeFactory<ExtractRecipeFromWebsiteNodeModel> {

	public ExtractRecipeFromWebsiteNodeFactory() {
	}

	@Override
	public ExtractRecipeFromWebsiteNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		final PortType[] inPorts = { ConfigPortObject.TYPE };
		// Order matters: the model returns the response table at index 0 and passes the input
		// configuration object through at index 1.
		final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new ExtractRecipeFromWebsiteNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<ExtractRecipeFromWebsiteNodeModel> createNodeView(final int viewIndex,
			final ExtractRecipeFromWebsiteNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new ExtractRecipeFromWebsiteNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
