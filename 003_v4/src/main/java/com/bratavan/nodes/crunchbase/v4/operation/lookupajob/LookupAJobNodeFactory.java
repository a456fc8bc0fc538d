/*
 * Creates the job lookup node with one configuration input port and two outputs, the response
 * table and the passed-through configuration, plus its options dialog.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupajob;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class LookupAJobNodeFactory extends ConfigurableNodeFactory<LookupAJobNodeModel> {

	@Override
	public LookupAJobNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new LookupAJobNodeModel(inPorts, outPorts);
	}

	/**
	 * No views are declared, so createNodeView is not expected to be called and throws if it is.
	 */
	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<LookupAJobNodeModel> createNodeView(final int viewIndex, final LookupAJobNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new LookupAJobNodeDialog();
	}

	/**
	 * Returning empty gives the node a fixed port layout, with no ports the user can add or
	 * remove.
	 */
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
