/*
 * Creates the node: a model with one config-port input and two outputs (a data table, and the
 * config port passed through), the options dialog, no views, and a fixed port layout.
 */
package com.bratavan.nodes.brevo.v3.operation.updatecampaignstatus;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "UpdateCampaignStatus" Node.
 */
public class UpdateCampaignStatusNodeFactory extends ConfigurableNodeFactory<UpdateCampaignStatusNodeModel> {
	@Override
	public UpdateCampaignStatusNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// The output order must match what the model's execute and configure return: the table at
		// index 0 and the config object at index 1.
		final var inPorts = new PortType[] {ConfigPortObject.TYPE};
		final var outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
		return new UpdateCampaignStatusNodeModel(inPorts, outPorts);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getNrNodeViews() {
		// With zero views the framework has no view index to request, so createNodeView below only
		// throws.
		return 0;
	}

	@Override
	public NodeView<UpdateCampaignStatusNodeModel> createNodeView(final int viewIndex,
			final UpdateCampaignStatusNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean hasDialog() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new UpdateCampaignStatusNodeDialog();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty result keeps the ports fixed to the arrays built in createNodeModel.
		return Optional.empty();
	}
}
