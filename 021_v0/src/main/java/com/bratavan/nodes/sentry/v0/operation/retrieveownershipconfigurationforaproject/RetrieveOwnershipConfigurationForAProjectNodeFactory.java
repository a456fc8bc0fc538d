/*
 * Builds the model for this node with fixed ports and supplies its dialog. The single input
 * carries a connection configuration; the outputs are the response table followed by that same
 * configuration. The node has no views, so its view factory method is never expected to be called.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveownershipconfigurationforaproject;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RetrieveOwnershipConfigurationForAProjectNodeFactory extends ConfigurableNodeFactory<RetrieveOwnershipConfigurationForAProjectNodeModel> {

	@Override
	public RetrieveOwnershipConfigurationForAProjectNodeModel createNodeModel(
			NodeCreationConfiguration creationConfig) {
		PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		// The output order matters: the model returns the response table at index 0 and the
		// incoming configuration at index 1.
		PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new RetrieveOwnershipConfigurationForAProjectNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<RetrieveOwnershipConfigurationForAProjectNodeModel> createNodeView(final int viewIndex,
			final RetrieveOwnershipConfigurationForAProjectNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new RetrieveOwnershipConfigurationForAProjectNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Returning no ports builder keeps the port layout fixed to the arrays created above.
		return Optional.empty();
	}
}
