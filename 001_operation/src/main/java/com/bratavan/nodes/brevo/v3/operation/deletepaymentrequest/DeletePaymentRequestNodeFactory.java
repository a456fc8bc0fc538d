/*
 * Builds the delete-payment-request node from the model and dialog classes. Each model gets one
 * configuration port in and two ports out: the response table and the configuration again. The
 * node has a dialog, no views, and a fixed port layout.
 */
package com.bratavan.nodes.brevo.v3.operation.deletepaymentrequest;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Node factory that creates a delete a payment request node.
 *
 * <p>Deletes a payment request</p>
 */
public class DeletePaymentRequestNodeFactory extends ConfigurableNodeFactory<DeletePaymentRequestNodeModel> {

	@Override
	public DeletePaymentRequestNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// The input is the configuration port object. The model reads the server URL and the HTTP
		// interceptors from its spec.
		PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		// Output order matters: the model returns the table first and the passed-through config
		// object second.
		PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new DeletePaymentRequestNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		// With zero views, the framework has no view index to request, so createNodeView is not
		// reached.
		return 0;
	}

	@Override
	public NodeView<DeletePaymentRequestNodeModel> createNodeView(int viewIndex, DeletePaymentRequestNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new DeletePaymentRequestNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Empty means the ports cannot be added or removed by the user, so only the arrays built
		// in createNodeModel apply.
		return Optional.empty();
	}
}
