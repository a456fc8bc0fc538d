/*
 * Factory that builds the model and dialog for the email-content request node. It declares one
 * configuration input port and two outputs: a data table and the same configuration port passed
 * on. The node has no views and no configurable ports.
 */
package com.bratavan.nodes.brevo.v3.operation.gettransacemailcontent;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetTransacEmailContent" Node.
 * This is the connector node for Brevo.
 *
 */
public class GetTransacEmailContentNodeFactory
		extends ConfigurableNodeFactory<GetTransacEmailContentNodeModel> {

	@Override
	public GetTransacEmailContentNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// The configuration object goes in and is passed back out after the response table, so the
		// next node can reuse it.
		PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new GetTransacEmailContentNodeModel(inPorts, outPorts);
	}

	/**
	 * With zero views, createNodeView is not expected to be reached and throws if it is.
	 */
	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<GetTransacEmailContentNodeModel> createNodeView(final int viewIndex, final GetTransacEmailContentNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new GetTransacEmailContentNodeDialog();
	}

	/**
	 * An empty builder keeps the port layout fixed to what createNodeModel declares.
	 */
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
