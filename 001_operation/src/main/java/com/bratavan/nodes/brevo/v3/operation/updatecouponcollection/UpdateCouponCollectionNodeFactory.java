/*
 * Creates the node with one config port in, and a data table plus the passed-through config port
 * out. It also supplies the Options dialog; the node has no views and a fixed port layout.
 */
package com.bratavan.nodes.brevo.v3.operation.updatecouponcollection;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class UpdateCouponCollectionNodeFactory extends ConfigurableNodeFactory<UpdateCouponCollectionNodeModel> {

	@Override
	public UpdateCouponCollectionNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// Port order matters: the model reads inObjects[0] as the config and emits the table first
		// and the config second.
		PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new UpdateCouponCollectionNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		// With zero views declared, createNodeView throws for any call.
		return 0;
	}

	@Override
	public NodeView<UpdateCouponCollectionNodeModel> createNodeView(final int viewIndex, final UpdateCouponCollectionNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new UpdateCouponCollectionNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder keeps the ports fixed as set in createNodeModel, so the user cannot add
		// or remove any.
		return Optional.empty();
	}

}
