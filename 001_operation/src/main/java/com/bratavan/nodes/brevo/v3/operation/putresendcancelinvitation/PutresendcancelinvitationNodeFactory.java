/*
 * Creates the node model and its dialog, with no views and a fixed port layout: one configuration
 * port in, and a data table plus the same configuration port out. The port arrays are built here
 * directly, since createPortsConfigBuilder returns an empty Optional.
 */
package com.bratavan.nodes.brevo.v3.operation.putresendcancelinvitation;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class PutresendcancelinvitationNodeFactory extends ConfigurableNodeFactory<PutresendcancelinvitationNodeModel> {
	@Override
	public PutresendcancelinvitationNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
		PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
		return new PutresendcancelinvitationNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<PutresendcancelinvitationNodeModel> createNodeView(int viewIndex,
			PutresendcancelinvitationNodeModel nodeModel) {
		// getNrNodeViews returns 0, so there is no valid view index to build a view for.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new PutresendcancelinvitationNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
