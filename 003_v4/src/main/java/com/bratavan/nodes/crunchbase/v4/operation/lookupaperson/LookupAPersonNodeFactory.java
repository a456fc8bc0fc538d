/*
 * Wires the node together: a model with one config input port and two outputs, a table plus the
 * config passed on. It also supplies the options dialog, no views and no user-editable ports. The
 * framework calls these methods; the port layout fixed in createNodeModel is what the model's
 * getNrInPorts checks depend on.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupaperson;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Node factory for the "LookupAPerson" node.
 * Lookup a person page
 */
public class LookupAPersonNodeFactory extends ConfigurableNodeFactory<LookupAPersonNodeModel> {

	@Override
	public LookupAPersonNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// The single config in-port means the model always reads its connection settings from
		// inObjects[0] and returns the config as its second output.
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new LookupAPersonNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<LookupAPersonNodeModel> createNodeView(final int viewIndex, final LookupAPersonNodeModel nodeModel) {
		// Never reached, because getNrNodeViews returns 0.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new LookupAPersonNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Empty means the port layout above is fixed and cannot be changed by the user.
		return Optional.empty();
	}
}
