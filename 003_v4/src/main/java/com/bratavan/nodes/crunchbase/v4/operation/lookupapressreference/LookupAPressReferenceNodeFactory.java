/*
 * Creates the press reference lookup node. Its model has one configuration input and two outputs:
 * the response table and the passed-on configuration. The factory also supplies the options
 * dialog, offers no views, and keeps the port layout fixed because no ports configuration builder
 * is returned.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupapressreference;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Node of the "Lookup a Press Reference" operation.
 */
public class LookupAPressReferenceNodeFactory
		extends ConfigurableNodeFactory<LookupAPressReferenceNodeModel> {

	@Override
	public LookupAPressReferenceNodeModel createNodeModel(
			NodeCreationConfiguration creationConfig) {
		// The order of outPorts must match the model, which returns the table first and the
		// configuration second from both execute and configure.
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE,
				ConfigPortObject.TYPE };
		return new LookupAPressReferenceNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<LookupAPressReferenceNodeModel> createNodeView(
			int viewIndex, LookupAPressReferenceNodeModel nodeModel) {
		// With zero views there is no valid view index, so any request is rejected.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(
			NodeCreationConfiguration creationConfig) {
		return new LookupAPressReferenceNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
