/*
 * Wires the replay-retrieval node into KNIME. It declares one config input port and two outputs, a
 * data table and the config passed through, plus no views, a dialog, and no user-configurable
 * ports.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveareplayinstance;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RetrieveAReplayInstanceNodeFactory extends ConfigurableNodeFactory<RetrieveAReplayInstanceNodeModel> {

	@Override
	public RetrieveAReplayInstanceNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// The port arrays decide getNrInPorts in the model, which here is always 1.
		final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
		final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
		return new RetrieveAReplayInstanceNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	/**
	 * Never reached in normal use, since getNrNodeViews reports zero views.
	 */
	@Override
	public NodeView<RetrieveAReplayInstanceNodeModel> createNodeView(int viewIndex, RetrieveAReplayInstanceNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new RetrieveAReplayInstanceNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
