/*
 * Registers the contact lookup node with the framework. The model gets one config-port input and
 * two outputs, a data table followed by the config port. The factory also supplies the options
 * dialog, declares no views and leaves the port layout fixed.
 */
package com.bratavan.nodes.brevo.v3.operation.getcontactinfo;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "BrevoOperation" Node.
 * Get a contact’s details.
 *
 */
public class GetContactInfoNodeFactory extends ConfigurableNodeFactory<GetContactInfoNodeModel> {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public GetContactInfoNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// The model reads the server URL and interceptors from this input and passes it through
		// unchanged as the second output.
		final PortType[] inPorts = new PortType[]{ ConfigPortObject.TYPE };
		final PortType[] outPorts = new PortType[]{ BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new GetContactInfoNodeModel(inPorts, outPorts);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getNrNodeViews() {
		// With zero views declared, createNodeView below is not expected to be called, and it
		// throws if it is.
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public NodeView<GetContactInfoNodeModel> createNodeView(final int viewIndex, final GetContactInfoNodeModel nodeModel) {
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
		return new GetContactInfoNodeDialog();
	}

	@Override
	protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Empty means users cannot add or remove ports; the arrays in createNodeModel fix the
		// layout.
		return Optional.empty();
	}
}
