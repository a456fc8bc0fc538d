/*
 * Registers the node with the framework. It creates the model with one config-port input and two
 * outputs: a data table, followed by the config port again. It also supplies the options dialog
 * and declares no views.
 */
package com.bratavan.nodes.crunchbase.v4.operation.retrievedeletedentitiesforacollectionid;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RetrieveDeletedEntitiesForACollectionIdNodeFactory
		extends ConfigurableNodeFactory<RetrieveDeletedEntitiesForACollectionIdNodeModel> {

	@Override
	public RetrieveDeletedEntitiesForACollectionIdNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// The port layout is fixed here and does not depend on creationConfig.
		final PortType[] inPorts = {ConfigPortObject.TYPE};
		final PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
		return new RetrieveDeletedEntitiesForACollectionIdNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<RetrieveDeletedEntitiesForACollectionIdNodeModel> createNodeView(final int viewIndex, final RetrieveDeletedEntitiesForACollectionIdNodeModel nodeModel) {
		// getNrNodeViews returns 0, so no view index is valid and any call throws.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new RetrieveDeletedEntitiesForACollectionIdNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder means the user cannot add or remove ports, so the arrays in
		// createNodeModel alone decide the layout.
		return Optional.empty();
	}
}
