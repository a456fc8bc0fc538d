/*
 * Registers the node with KNIME. The model gets one config-port input and two outputs, a data
 * table followed by the config port, and the dialog is AuthenticateDomainNodeDialog. The node has
 * no views and a fixed port layout.
 */
package com.bratavan.nodes.brevo.v3.operation.authenticatedomain;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the &quot;Authenticate Domain&quot; Node.
 * 
 */
public class AuthenticateDomainNodeFactory extends ConfigurableNodeFactory<AuthenticateDomainNodeModel> {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AuthenticateDomainNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		// Output order matters: the model returns the response table first and passes the input
		// config object through second.
		PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new AuthenticateDomainNodeModel(inPorts, outPorts);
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
	public NodeView<AuthenticateDomainNodeModel> createNodeView(final int viewIndex,
			final AuthenticateDomainNodeModel nodeModel) {
		// getNrNodeViews reports zero views, so no valid view index exists.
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
		return new AuthenticateDomainNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty Optional leaves the port layout fixed to the arrays built in createNodeModel.
		return Optional.ofNullable(null);
	}

}
