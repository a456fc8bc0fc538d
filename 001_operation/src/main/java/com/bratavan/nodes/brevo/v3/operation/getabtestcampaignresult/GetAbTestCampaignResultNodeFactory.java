/*
 * Creates the node model and dialog for this operation and fixes its ports. There is one input
 * carrying the connection configuration, and two outputs: the response table and the same
 * configuration passed on. No views are offered, and the user cannot change the port layout.
 */
package com.bratavan.nodes.brevo.v3.operation.getabtestcampaignresult;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetAbTestCampaignResult" Node.
 *
 */
public class GetAbTestCampaignResultNodeFactory
		extends ConfigurableNodeFactory<GetAbTestCampaignResultNodeModel> {

	@Override
	public GetAbTestCampaignResultNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		final var inPorts = new PortType[] { ConfigPortObject.TYPE };
		final var outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new GetAbTestCampaignResultNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<GetAbTestCampaignResultNodeModel> createNodeView(final int viewIndex,
			final GetAbTestCampaignResultNodeModel nodeModel) {
		// Not reached in normal use, since getNrNodeViews reports zero views.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new GetAbTestCampaignResultNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder keeps the ports fixed to those given in createNodeModel.
		return Optional.empty();
	}
}
