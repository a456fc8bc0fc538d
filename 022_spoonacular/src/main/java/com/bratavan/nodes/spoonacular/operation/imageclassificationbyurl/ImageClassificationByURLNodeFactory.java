/*
 * Creates the image classification node with a fixed set of ports: one configuration input, and
 * two outputs, the result table followed by the configuration passed through. The port layout
 * can't be configured, so the creation configuration is ignored. The node has a dialog but no
 * views.
 */
package com.bratavan.nodes.spoonacular.operation.imageclassificationbyurl;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "ImageClassificationByURLNode" Node.
 * 
 */
public class ImageClassificationByURLNodeFactory
		extends ConfigurableNodeFactory<ImageClassificationByURLNodeModel> {

	@Override
	public ImageClassificationByURLNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
		// Output order must match the arrays that the model's configure and execute return.
		PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
		return new ImageClassificationByURLNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<ImageClassificationByURLNodeModel> createNodeView(final int viewIndex,
			final ImageClassificationByURLNodeModel nodeModel) {
		// getNrNodeViews returns 0, so no view index is valid here.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new ImageClassificationByURLNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
