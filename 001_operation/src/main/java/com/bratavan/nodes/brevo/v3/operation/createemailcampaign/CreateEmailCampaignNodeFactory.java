/*
 * Wires the node together. It has one configuration input port and two outputs: the response table
 * and the passed-through configuration. It has the options dialog and no views, and users cannot
 * add or remove ports.
 */
package com.bratavan.nodes.brevo.v3.operation.createemailcampaign;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class CreateEmailCampaignNodeFactory extends ConfigurableNodeFactory<CreateEmailCampaignNodeModel> {

	@Override
	public CreateEmailCampaignNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// These ports are fixed and do not depend on creationConfig, because
		// createPortsConfigBuilder offers no port configuration.
		PortType[] inPorts = { ConfigPortObject.TYPE };
		PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new CreateEmailCampaignNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<CreateEmailCampaignNodeModel> createNodeView(int viewIndex, CreateEmailCampaignNodeModel nodeModel) {
		// The framework never requests a view, since getNrNodeViews reports zero.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new CreateEmailCampaignNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
