/*
 * Creates the event lookup node with a fixed port layout: one config port in, and a data table
 * plus the forwarded config out. It supplies the settings dialog and no views.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupanevent;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class LookupAnEventNodeFactory extends ConfigurableNodeFactory<LookupAnEventNodeModel> {

	@Override
	public LookupAnEventNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// The output order must match the array LookupAnEventNodeModel.execute returns: the
		// response table at index 0 and the input config at index 1.
		final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
		final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};

		return new LookupAnEventNodeModel(inPorts, outPorts);
	}

	/**
	 * With zero views declared, createNodeView is not expected to be reached and throws if it is.
	 */
	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<LookupAnEventNodeModel> createNodeView(final int viewIndex, final LookupAnEventNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new LookupAnEventNodeDialog();
	}

	/**
	 * Returning empty leaves the port layout fixed, so creationConfig plays no part in
	 * createNodeModel.
	 */
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
