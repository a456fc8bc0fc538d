/*
 * Creates the node that lists a team's projects, with fixed ports: one configuration port in, and
 * a result table plus the passed-on configuration out. It supplies the options dialog and no
 * views.
 */
package com.bratavan.nodes.sentry.v0.operation.listateamsprojects;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class ListATeamsProjectsNodeFactory extends ConfigurableNodeFactory<ListATeamsProjectsNodeModel> {

	@Override
	public ListATeamsProjectsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		// Output order must match the model, which returns the table first and the input
		// configuration second.
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new ListATeamsProjectsNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<ListATeamsProjectsNodeModel> createNodeView(int viewIndex, ListATeamsProjectsNodeModel nodeModel) {
		// Never reached while getNrNodeViews returns 0.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new ListATeamsProjectsNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder means users cannot add or remove ports.
		return Optional.empty();
	}
}
