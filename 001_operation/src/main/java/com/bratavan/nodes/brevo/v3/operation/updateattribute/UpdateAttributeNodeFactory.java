/*
 * Registers the update-attribute node with one configuration-port input and two outputs: a
 * response table followed by a configuration port. The node has a settings dialog, no views and no
 * user-configurable ports.
 */
package com.bratavan.nodes.brevo.v3.operation.updateattribute;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class UpdateAttributeNodeFactory extends ConfigurableNodeFactory<UpdateAttributeNodeModel> {

	@Override
	public UpdateAttributeNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// Output order matters: the model returns the response table at index 0 and passes the
		// input config object through at index 1.
		PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new UpdateAttributeNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<UpdateAttributeNodeModel> createNodeView(final int viewIndex, final UpdateAttributeNodeModel nodeModel) {
		// getNrNodeViews returns 0, so no view index is valid.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new UpdateAttributeNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
