/*
 * Creates the extract-news node with fixed ports: one configuration input, plus a data table
 * output and a configuration output. createPortsConfigBuilder returns empty, so ports cannot be
 * added or removed, and the creation configuration is not used when building the model or dialog.
 * The factory reports zero views, and createNodeView throws if asked for one.
 */
package com.bratavan.nodes.worldnewsapi.v1.operation.extractnews;

import com.bratavan.nodes.worldnewsapi.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class ExtractNewsNodeFactory extends ConfigurableNodeFactory<ExtractNewsNodeModel> {

	@Override
	public ExtractNewsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		final PortType[] inPorts = { ConfigPortObject.TYPE };
		// The configuration output passes the input through, letting several request nodes be
		// chained on one setup.
		final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new ExtractNewsNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<ExtractNewsNodeModel> createNodeView(final int viewIndex, final ExtractNewsNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new ExtractNewsNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
