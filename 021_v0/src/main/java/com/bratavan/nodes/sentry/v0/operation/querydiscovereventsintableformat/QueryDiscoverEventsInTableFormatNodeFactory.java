/*
 * Creates the model for a node with one connection-configuration input port and two outputs: the
 * response table and the same configuration passed through. It also supplies the options dialog.
 * The node has no views and a fixed port layout.
 */
package com.bratavan.nodes.sentry.v0.operation.querydiscovereventsintableformat;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class QueryDiscoverEventsInTableFormatNodeFactory
   extends ConfigurableNodeFactory<QueryDiscoverEventsInTableFormatNodeModel>
{
	/**
	 * {@inheritDoc}
	 */
	@Override
	public QueryDiscoverEventsInTableFormatNodeModel createNodeModel(
			NodeCreationConfiguration creationConfig)
	{
		// These port arrays must match what the model returns: execute's two-element result and
		// configure's two specs.
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new QueryDiscoverEventsInTableFormatNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews()
	{
		// With zero views, createNodeView is not expected to be reached.
		return 0;
	}

	@Override
	public NodeView<QueryDiscoverEventsInTableFormatNodeModel> createNodeView(final int viewIndex,
		final QueryDiscoverEventsInTableFormatNodeModel nodeModel)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog()
	{
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig)
	{
		return new QueryDiscoverEventsInTableFormatNodeDialog();
	}

	@Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the ports cannot be added or removed by the user.
        return Optional.empty();
    }
}
