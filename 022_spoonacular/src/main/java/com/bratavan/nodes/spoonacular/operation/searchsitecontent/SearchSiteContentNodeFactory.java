/*
 * Creates the site content search node: its model with a fixed port layout, and its dialog. The
 * node has one config input, and its outputs are a data table followed by the same config.
 */
package com.bratavan.nodes.spoonacular.operation.searchsitecontent;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class SearchSiteContentNodeFactory extends ConfigurableNodeFactory<SearchSiteContentNodeModel> {
	@Override
	public SearchSiteContentNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// The single input is a connection config port, whose spec supplies the server URL and the
		// client interceptors.
		var inPorts = new PortType[] {
			ConfigPortObject.TYPE
		};
		var outPorts = new PortType[] {
			BufferedDataTable.TYPE,
			ConfigPortObject.TYPE
		};
		return new SearchSiteContentNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		// The node declares no views, which is why createNodeView below just throws.
		return 0;
	}

	@Override
	public NodeView<SearchSiteContentNodeModel> createNodeView(int viewIndex, SearchSiteContentNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new SearchSiteContentNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Returning empty means users cannot add or remove ports, so the layout above is fixed.
		return Optional.empty();
	}
}
