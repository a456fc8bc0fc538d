/*
 * Registers the email-campaign node with one configuration input and two outputs: a data table,
 * then the configuration passed through. It also provides the options dialog, offers no views, and
 * keeps a fixed port layout.
 */
package com.bratavan.nodes.brevo.v3.operation.getemailcampaign;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetEmailCampaignNodeFactory extends ConfigurableNodeFactory<GetEmailCampaignNodeModel> {

	@Override
	public GetEmailCampaignNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		// The port arrays go to the model constructor, and they fix how many objects execute and
		// configure must return.
		return new GetEmailCampaignNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<GetEmailCampaignNodeModel> createNodeView(final int viewIndex,
			final GetEmailCampaignNodeModel nodeModel) {
		// The framework does not call this, because getNrNodeViews returns zero.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		// Each call returns a new dialog, which keeps its own settings instance separate from the
		// model's.
		return new GetEmailCampaignNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
