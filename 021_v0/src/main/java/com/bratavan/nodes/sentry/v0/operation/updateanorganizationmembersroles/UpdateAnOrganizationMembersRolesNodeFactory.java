/*
 * Creates the member-update node's model and dialog and fixes its ports: one configuration port
 * in, and a data table plus the configuration port type out. No views are offered, and because
 * createPortsConfigBuilder returns empty, the ports cannot be changed.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanorganizationmembersroles;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class UpdateAnOrganizationMembersRolesNodeFactory extends ConfigurableNodeFactory<UpdateAnOrganizationMembersRolesNodeModel> {

	@Override
	public UpdateAnOrganizationMembersRolesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// The single input port is the one execute reads the server URL from and passes through as
		// the second output.
		var inPorts = new PortType[] { ConfigPortObject.TYPE };
		var outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new UpdateAnOrganizationMembersRolesNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<UpdateAnOrganizationMembersRolesNodeModel> createNodeView(final int viewIndex,
			final UpdateAnOrganizationMembersRolesNodeModel nodeModel) {
		// Not reached in normal use, since getNrNodeViews reports zero views.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new UpdateAnOrganizationMembersRolesNodeDialog();
	}

	@Override
	protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
