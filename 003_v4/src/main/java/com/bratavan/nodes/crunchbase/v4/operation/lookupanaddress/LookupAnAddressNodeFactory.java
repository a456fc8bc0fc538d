/*
 * Registers the address lookup node with fixed ports: one config port in, and a data table plus a
 * config port out. Each call creates the model with those ports or a fresh options dialog, and the
 * node has no views.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupanaddress;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class LookupAnAddressNodeFactory extends ConfigurableNodeFactory<LookupAnAddressNodeModel> {

	@Override
	public LookupAnAddressNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		final PortType[] inPorts = new PortType[] {
				ConfigPortObject.TYPE
		};
		final PortType[] outPorts = new PortType[] {
				BufferedDataTable.TYPE,
				ConfigPortObject.TYPE
		};
		return new LookupAnAddressNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<LookupAnAddressNodeModel> createNodeView(final int viewIndex, final LookupAnAddressNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new LookupAnAddressNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder leaves the port layout fixed, so the model is built with exactly the
		// one input declared above.
		return Optional.empty();
	}
}
