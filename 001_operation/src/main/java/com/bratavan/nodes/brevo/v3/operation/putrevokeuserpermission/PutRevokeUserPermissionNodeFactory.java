/*
 * Registers the revoke-permission node: its model has one configuration input port and two
 * outputs, a data table and a configuration port. It also supplies the settings dialog and
 * declares no views. The port layout is fixed and cannot be changed by the user.
 */
package com.bratavan.nodes.brevo.v3.operation.putrevokeuserpermission;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class PutRevokeUserPermissionNodeFactory extends ConfigurableNodeFactory<PutRevokeUserPermissionNodeModel> {

	@Override
	public PutRevokeUserPermissionNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {

		// The input configuration port supplies the server URL and HTTP interceptors. The second
		// output hands that same configuration on to later nodes.
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };

		return new PutRevokeUserPermissionNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<PutRevokeUserPermissionNodeModel> createNodeView(final int viewIndex,
			final PutRevokeUserPermissionNodeModel nodeModel) {
		// Never expected to be reached, because getNrNodeViews returns 0.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new PutRevokeUserPermissionNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder leaves the ports exactly as set in createNodeModel.
		return Optional.empty();
	}
}
