/*
 * Creates the Get Form Fields node with a fixed port layout: one config-port input, and as outputs
 * the response table followed by the config port. The node has a dialog and no views.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getformfields;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Get Form Fields" Node.
 *
 */
public class GetFormFieldsNodeFactory
extends ConfigurableNodeFactory<GetFormFieldsNodeModel> {

	@Override
	public GetFormFieldsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		final var inPorts = new PortType[] {ConfigPortObject.TYPE};
		// The order must match what the model returns: the table first, then the incoming config
		// object.
		final var outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};

		return new GetFormFieldsNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<GetFormFieldsNodeModel> createNodeView(final int viewIndex, final GetFormFieldsNodeModel nodeModel) {
		// This is never reached through the factory's own counts, because getNrNodeViews reports
		// zero views.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new GetFormFieldsNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// The empty builder means users cannot add or remove ports, so the arrays in
		// createNodeModel are the only layout.
		return Optional.empty();
	}

}
