/*
 * Tells KNIME how to build the member-provisioning node: a model with one config-port input and
 * two outputs (a table and the config port), plus its dialog, with no views and no user-adjustable
 * ports.
 */
package com.bratavan.nodes.sentry.v0.operation.provisionaneworganizationmember;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Factory for the "Provision a New Organization Member" node.
 *
 */
public class ProvisionANewOrganizationMemberNodeFactory
		extends ConfigurableNodeFactory<ProvisionANewOrganizationMemberNodeModel> {

	@Override
	public ProvisionANewOrganizationMemberNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		// The second output hands the incoming config port object on, so further requests can be
		// chained after this node.
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new ProvisionANewOrganizationMemberNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<ProvisionANewOrganizationMemberNodeModel> createNodeView(final int viewIndex,
			final ProvisionANewOrganizationMemberNodeModel nodeModel) {
		// Reached only if a caller asks for a view even though getNrNodeViews reports zero.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new ProvisionANewOrganizationMemberNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder keeps the port layout fixed, and createNodeModel does not consult
		// creationConfig.
		return Optional.empty();
	}
}
