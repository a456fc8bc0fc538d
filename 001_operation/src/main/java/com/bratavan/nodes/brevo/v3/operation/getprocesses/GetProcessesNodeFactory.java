/*
 * Registers the process-listing node with KNIME. Its model gets one configuration input port and
 * two outputs: the response table and the configuration passed through. It also gets the options
 * dialog and no views. createPortsConfigBuilder returns empty, so users cannot add or remove
 * ports.
 */
package com.bratavan.nodes.brevo.v3.operation.getprocesses;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetProcessesNodeFactory extends ConfigurableNodeFactory<GetProcessesNodeModel> {

	@Override
	public GetProcessesNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		final var inPorts = new PortType[] { ConfigPortObject.TYPE };
		final var outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new GetProcessesNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<GetProcessesNodeModel> createNodeView(final int viewIndex, final GetProcessesNodeModel nodeModel) {
		// Not reached in normal use, since getNrNodeViews reports zero views.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new GetProcessesNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
