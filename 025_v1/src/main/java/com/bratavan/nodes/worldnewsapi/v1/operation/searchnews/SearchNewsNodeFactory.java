/*
 * Creates the news-search node for KNIME: a model with one configuration input port and two
 * outputs, a data table and a configuration port, plus the options dialog and no views. The ports
 * are fixed, because no ports configuration builder is supplied.
 */
package com.bratavan.nodes.worldnewsapi.v1.operation.searchnews;

import com.bratavan.nodes.worldnewsapi.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "SearchNews" Node.
 *
 */
public class SearchNewsNodeFactory extends ConfigurableNodeFactory<SearchNewsNodeModel> {

	@Override
	public SearchNewsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
		// Index 0 is the result table and index 1 the configuration port.
		PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
		
		return new SearchNewsNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<SearchNewsNodeModel> createNodeView(final int viewIndex, final SearchNewsNodeModel nodeModel) {
		// Only reachable if a view were requested, which getNrNodeViews rules out by reporting 0.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new SearchNewsNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
