/*
 * Creates the node with a fixed port layout: one config input port, plus two outputs, a data table
 * and the config object. It also supplies the options dialog and declares that the node has no
 * views.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsreleasefiles;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * The factory of the node "ListAProjectsReleaseFiles".
 */
public class ListAProjectsReleaseFilesNodeFactory extends ConfigurableNodeFactory<ListAProjectsReleaseFilesNodeModel> {

	/**
	 * constructor
	 */
	public ListAProjectsReleaseFilesNodeFactory() {
		// default constructor
	}

	@Override
	public ListAProjectsReleaseFilesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		final PortType[] inPorts = { ConfigPortObject.TYPE };
		// The table is at index 0 and the config at index 1; the model returns its output arrays
		// in this same order.
		final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new ListAProjectsReleaseFilesNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		// With zero views declared, `createNodeView` has no valid index and simply throws.
		return 0;
	}

	@Override
	public NodeView<ListAProjectsReleaseFilesNodeModel> createNodeView(final int viewIndex,
			final ListAProjectsReleaseFilesNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new ListAProjectsReleaseFilesNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder means users cannot add or remove ports, so the layout above stays
		// fixed.
		return Optional.empty();
	}
}
