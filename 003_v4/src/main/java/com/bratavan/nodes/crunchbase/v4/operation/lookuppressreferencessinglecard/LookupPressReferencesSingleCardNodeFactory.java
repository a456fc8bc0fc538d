/*
 * Creates the node model with one configuration input port and two outputs, a data table and the
 * same configuration type, plus its dialog; the node has no views and fixed ports.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookuppressreferencessinglecard;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class LookupPressReferencesSingleCardNodeFactory
extends ConfigurableNodeFactory<LookupPressReferencesSingleCardNodeModel> {

	/**
	 * The array order sets the output indices the model relies on: output 0 is the response table
	 * and output 1 passes the input configuration through.
	 */
	@Override
	public LookupPressReferencesSingleCardNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		PortType[] inPorts = { ConfigPortObject.TYPE };
		PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new LookupPressReferencesSingleCardNodeModel(inPorts, outPorts);
	}
	
	
	@Override
	protected int getNrNodeViews() {
		// With zero views the framework has no view index to request, so createNodeView below is
		// not reached.
		return 0;
	}
	
	
	@Override
	public NodeView<LookupPressReferencesSingleCardNodeModel> createNodeView(final int viewIndex,
			final LookupPressReferencesSingleCardNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}
	
	
	@Override
	protected boolean hasDialog() {
		return true;
	}
	
	
	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new LookupPressReferencesSingleCardNodeDialog();
	}
	
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Empty means no port configuration builder, so the port layout above cannot be changed by
		// users.
		return Optional.empty();
	}
}
