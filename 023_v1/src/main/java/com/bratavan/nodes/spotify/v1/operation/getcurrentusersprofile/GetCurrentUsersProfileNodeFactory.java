/*
 * Creates the current-user profile node with a fixed port layout: one config port in, and a data
 * table plus the config port out. It supplies the options dialog and no views. It returns no ports
 * configuration builder, so users cannot add or remove ports.
 */
package com.bratavan.nodes.spotify.v1.operation.getcurrentusersprofile;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetCurrentUsersProfileNodeFactory extends ConfigurableNodeFactory<GetCurrentUsersProfileNodeModel> {

	@Override
	public GetCurrentUsersProfileNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// With this single input port, getNrInPorts in the model is 1. The model therefore reads
		// its config spec from the input and passes the input through as the second output.
		final PortType[] inPorts = new PortType[] {
			ConfigPortObject.TYPE
		};

		final PortType[] outPorts = new PortType[] {
			BufferedDataTable.TYPE,
			ConfigPortObject.TYPE
		};

		return new GetCurrentUsersProfileNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	/**
	 * getNrNodeViews reports zero views, so no valid view index reaches this method.
	 */
	@Override
	public NodeView<GetCurrentUsersProfileNodeModel> createNodeView(final int viewIndex,
	    final GetCurrentUsersProfileNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new GetCurrentUsersProfileNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
