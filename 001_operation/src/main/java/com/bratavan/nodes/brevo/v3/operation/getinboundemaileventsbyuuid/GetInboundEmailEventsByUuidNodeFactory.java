/*
 * Creates the model and the dialog for the by-uuid node. The model gets one configuration input
 * port and two outputs: first the response table, then the configuration passed on. The node has
 * no views and offers no configurable ports.
 */
package com.bratavan.nodes.brevo.v3.operation.getinboundemaileventsbyuuid;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

// the factory that produces instances of the node
public class GetInboundEmailEventsByUuidNodeFactory extends ConfigurableNodeFactory<GetInboundEmailEventsByUuidNodeModel> {

	@Override
	public GetInboundEmailEventsByUuidNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// Port order matters because the model returns its table at index 0 and the incoming
		// configuration at index 1.
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new GetInboundEmailEventsByUuidNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}
	
	@Override
	public NodeView<GetInboundEmailEventsByUuidNodeModel> createNodeView(final int viewIndex, final GetInboundEmailEventsByUuidNodeModel nodeModel) {
		// Reached only if a view is requested even though getNrNodeViews reports zero views.
		throw new UnsupportedOperationException();
	}
	
	@Override
	protected boolean hasDialog() {
		return true;
	}
	
	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new GetInboundEmailEventsByUuidNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty Optional, so the fixed port arrays from createNodeModel are the only port
		// layout.
		return Optional.empty();
	}
}
