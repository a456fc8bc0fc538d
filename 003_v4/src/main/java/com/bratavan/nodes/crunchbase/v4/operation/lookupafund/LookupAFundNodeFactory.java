/*
 * Creates the fund lookup node with a fixed port layout: one config input port, and two outputs, a
 * data table followed by the same config port type. It also supplies the options dialog and
 * declares no views.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupafund;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class LookupAFundNodeFactory extends ConfigurableNodeFactory<LookupAFundNodeModel> {

	@Override
	public LookupAFundNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new LookupAFundNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<LookupAFundNodeModel> createNodeView(int viewIndex, LookupAFundNodeModel nodeModel) {
		// getNrNodeViews returns 0, so no view index is valid and every call is refused.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new LookupAFundNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder means the ports set in createNodeModel can't be changed by the user.
		return Optional.empty();
	}
}
