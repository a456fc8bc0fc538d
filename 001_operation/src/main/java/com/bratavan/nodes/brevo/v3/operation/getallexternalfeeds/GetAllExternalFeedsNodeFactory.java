/*
 * Creates the node from fixed parts: a model with one configuration input port and two outputs, a
 * table followed by the configuration port type, a dialog, and no views. Returning an empty
 * ports-configuration builder means the ports cannot be changed, so this factory always builds the
 * model with exactly these ports.
 */
package com.bratavan.nodes.brevo.v3.operation.getallexternalfeeds;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetAllExternalFeedsNodeFactory extends ConfigurableNodeFactory<GetAllExternalFeedsNodeModel> {

	@Override
	public GetAllExternalFeedsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new GetAllExternalFeedsNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		// With zero views declared, createNodeView is not expected to be called, so it throws.
		return 0;
	}

	@Override
	public NodeView<GetAllExternalFeedsNodeModel> createNodeView(final int viewIndex, final GetAllExternalFeedsNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new GetAllExternalFeedsNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
