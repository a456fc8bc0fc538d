/*
 * Creates the node's model and dialog with a fixed port layout: one configuration input, and two
 * outputs, the response table followed by the configuration passed on. The node offers the options
 * dialog but no views. It returns no ports configuration builder, so the user cannot change the
 * port layout.
 */
package com.bratavan.nodes.brevo.v3.operation.getcouponcollections;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Node factory of the "GetCouponCollections" node.
 */
public class GetCouponCollectionsNodeFactory extends ConfigurableNodeFactory<GetCouponCollectionsNodeModel> {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public GetCouponCollectionsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		final var inPorts = new PortType[] {
				ConfigPortObject.TYPE
		};
		final var outPorts = new PortType[] {
				BufferedDataTable.TYPE, ConfigPortObject.TYPE
		};
		return new GetCouponCollectionsNodeModel(inPorts, outPorts);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getNrNodeViews() {
		// Zero views are declared, which is why createNodeView below simply throws.
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public NodeView<GetCouponCollectionsNodeModel> createNodeView(final int viewIndex,
			final GetCouponCollectionsNodeModel nodeModel) {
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
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new GetCouponCollectionsNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
