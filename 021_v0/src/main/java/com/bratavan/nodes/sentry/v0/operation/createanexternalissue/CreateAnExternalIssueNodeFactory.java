/*
 * Creates the node model with one configuration input port and two outputs: a data table, followed
 * by the configuration passed on. It also supplies the options dialog; the node has no views and
 * no optional ports.
 */
package com.bratavan.nodes.sentry.v0.operation.createanexternalissue;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "CreateAnExternalIssue" Node.
 * 
 * This node allows you to create a new external issue link for the given Sentry Issue.
 *
 */
public class CreateAnExternalIssueNodeFactory extends ConfigurableNodeFactory<CreateAnExternalIssueNodeModel> {

	@Override
	public CreateAnExternalIssueNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// Output order matters, because the model returns the response table first and the
		// incoming configuration object second.
		PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
		PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
		return new CreateAnExternalIssueNodeModel(inPorts,outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<CreateAnExternalIssueNodeModel> createNodeView(final int viewIndex,
			final CreateAnExternalIssueNodeModel nodeModel) {
		// getNrNodeViews returns 0, so no view index is valid and every call throws.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new CreateAnExternalIssueNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Empty optional, if there is no optional input port
		return Optional.empty();
	}

}
