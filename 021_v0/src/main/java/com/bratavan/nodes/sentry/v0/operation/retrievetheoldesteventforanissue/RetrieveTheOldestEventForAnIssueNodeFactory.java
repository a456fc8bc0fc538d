/*
 * Creates the model and dialog for a node with one configuration-port input and two outputs, a
 * data table and the configuration passed through. The ports are fixed: the empty
 * ports-configuration builder offers the user no port changes, and every model gets the same two
 * arrays. The node has no views, so the view factory throws if it is called.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievetheoldesteventforanissue;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Retrieve the Oldest Event for an Issue" node.
 */
public class RetrieveTheOldestEventForAnIssueNodeFactory
		extends ConfigurableNodeFactory<RetrieveTheOldestEventForAnIssueNodeModel> {

	@Override
	public RetrieveTheOldestEventForAnIssueNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
		// Output order matters: the model returns the table first and the input configuration
		// second.
		PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
		return new com.bratavan.nodes.sentry.v0.operation.retrievetheoldesteventforanissue.RetrieveTheOldestEventForAnIssueNodeModel(
				inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<RetrieveTheOldestEventForAnIssueNodeModel> createNodeView(final int viewIndex,
			RetrieveTheOldestEventForAnIssueNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new com.bratavan.nodes.sentry.v0.operation.retrievetheoldesteventforanissue.RetrieveTheOldestEventForAnIssueNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
