/*
 * Tells KNIME how to build the node: a model with one config port in and a data table plus a
 * config port out, the dialog defined alongside it, and no views. The ports are fixed because no
 * ports configuration builder is offered.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievereleasehealthsessionstatistics;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "RetrieveReleaseHealthSessionStatistics" Node. Gets the Release Health Session data
 * about Release Session data from Sentry.
 *
 */
@SuppressWarnings("restriction")
public class RetrieveReleaseHealthSessionStatisticsNodeFactory
		extends ConfigurableNodeFactory<RetrieveReleaseHealthSessionStatisticsNodeModel> {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RetrieveReleaseHealthSessionStatisticsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// creationConfig is not consulted, so every instance gets the same ports. The table output
		// comes first and the config port second.
		final PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE,};
		final PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE,};
		return new RetrieveReleaseHealthSessionStatisticsNodeModel(inPorts, outPorts);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public NodeView<RetrieveReleaseHealthSessionStatisticsNodeModel> createNodeView(final int viewIndex, final RetrieveReleaseHealthSessionStatisticsNodeModel nodeModel) {
		// getNrNodeViews reports zero, so no valid view index exists; any call made here anyway
		// fails with UnsupportedOperationException.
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
		return new RetrieveReleaseHealthSessionStatisticsNodeDialog();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty Optional means the user cannot add or remove ports, which matches the fixed
		// arrays in createNodeModel.
		return Optional.empty();
	}
}
