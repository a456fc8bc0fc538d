package com.bratavan.nodes.spotify.v1.operation.getacategory;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetACategory" Node.
 * Get Spotify catalog information for a single category used to tag items in Spotify (on, for example, the Spotify player’s “Browse” tab).
 *
 */
public class GetACategoryNodeFactory extends
		ConfigurableNodeFactory<GetACategoryNodeModel> {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public GetACategoryNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// There is exactly one input, so execute and configure always take the inObjects[0]
		// branch.
		PortType[] inPorts = new PortType[] {
			ConfigPortObject.TYPE,
		};

		// The order matters: execute and configure return the table first and the passed-through
		// config second.
		PortType[] outPorts = new PortType[] {
			BufferedDataTable.TYPE,
			ConfigPortObject.TYPE
		};

		return new GetACategoryNodeModel(inPorts, outPorts);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getNrNodeViews() {
		// No views exist, so createNodeView is never reached.
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public NodeView<GetACategoryNodeModel> createNodeView(final int viewIndex,
			final GetACategoryNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean hasDialog() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new GetACategoryNodeDialog();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder keeps the ports fixed to the arrays above.
		return Optional.empty();
	}

}
