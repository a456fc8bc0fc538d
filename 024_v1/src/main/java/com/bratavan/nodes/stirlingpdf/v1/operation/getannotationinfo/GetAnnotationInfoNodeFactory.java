/*
 * Wires together the model and the dialog for the annotation-info node. The model gets one config
 * input port and two outputs: the response table and the config object passed through unchanged.
 * The dialog is the options pane; the node has no views and no user-configurable ports.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getannotationinfo;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Factory to create nodes for 'Get Annotation Info' node.
 *
 */
public class GetAnnotationInfoNodeFactory extends ConfigurableNodeFactory<GetAnnotationInfoNodeModel> {

	@Override
	public GetAnnotationInfoNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// The port arrays fix the layout the model relies on: input 0 is the config, output 0 the
		// table and output 1 the passed-through config.
		PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new GetAnnotationInfoNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		// With zero views the framework has no reason to call createNodeView, which throws if it
		// is called.
		return 0;
	}

	@Override
	public NodeView<GetAnnotationInfoNodeModel> createNodeView(final int viewIndex, final GetAnnotationInfoNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new GetAnnotationInfoNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder means the port layout set in createNodeModel cannot be changed by the
		// user.
		return Optional.empty();
	}
}
