/*
 * Creates the node with one configuration input port and two outputs, plus the options dialog. The
 * outputs are the response table and the same configuration passed through. The node has no views
 * and a fixed port layout.
 */
package com.bratavan.nodes.brevo.v3.operation.getwebhooks;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetWebhooksNodeFactory extends ConfigurableNodeFactory<GetWebhooksNodeModel> {

	@Override
	public GetWebhooksNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
		PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
		return new GetWebhooksNodeModel(inPorts, outPorts);
	}
	
	@Override
	protected int getNrNodeViews() {
		return 0;
	}
	
	@Override
	public NodeView<GetWebhooksNodeModel> createNodeView(int viewIndex, GetWebhooksNodeModel nodeModel) {
		// Not reached in normal use because getNrNodeViews reports zero views.
		throw new UnsupportedOperationException();
	}
	
	@Override
	protected boolean hasDialog() {
		return true;
	}
	
	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new GetWebhooksNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Empty means the user cannot add or remove ports, so the arrays built in createNodeModel
		// are the only port layout.
		return Optional.empty();
	}

}
