/*
 * Creates the node with a fixed port layout: a configuration input, and outputs for the response
 * table and the passed-through configuration. It also supplies the settings dialog and declares no
 * views.
 */
package com.bratavan.nodes.brevo.v3.operation.createorder;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class CreateOrderNodeFactory extends ConfigurableNodeFactory<CreateOrderNodeModel>
{
	@Override
	public CreateOrderNodeModel createNodeModel(NodeCreationConfiguration creationConfig)
	{
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		// The model's execute and configure return their arrays in this output order.
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };

		return new CreateOrderNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews()
	{
		return 0;
	}

	@Override
	public NodeView<CreateOrderNodeModel> createNodeView(int viewIndex, CreateOrderNodeModel nodeModel)
	{
		// No views are declared, so there is no valid index.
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
		return new CreateOrderNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder()
	{
		// An empty builder keeps the ports fixed, so creationConfig is ignored.
		return Optional.empty();
	}
}
