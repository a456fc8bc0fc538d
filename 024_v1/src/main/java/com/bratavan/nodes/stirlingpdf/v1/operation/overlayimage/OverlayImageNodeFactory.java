/*
 * Registers the Overlay Image node by building one static node description and passing it to the
 * factory base class. The description sets the node's name, texts and ports: a configuration
 * input, a result table and a configuration output. It binds OverlayImageNodeParameters as the
 * settings class and routes both configure and execute to the shared HttpRequestNodeModel methods,
 * so the node's own behaviour comes from its parameters class.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.overlayimage;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class OverlayImageNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by all instances of this factory. The keywords
	 * include the endpoint path, so a search for that path finds the node.
	 */
	private static final DefaultNode NODE = DefaultNode.create().name("Overlay Image")
		.icon("../../node.png").shortDescription("Overlay image onto a PDF file")
		.fullDescription(
			"This endpoint overlays an image onto a PDF file at the specified coordinates. The image can be overlaid on every page of the PDF if specified.  Input:PDF/IMAGE Output:PDF Type:SISO\n")
		.sinceVersion(5, 7, 0)
		.ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.",
			ConfigPortObject.TYPE).addOutputTable("Result",
				"Result of the request depending on the selected <b>Result Format</b>.")
			.addOutputPort("Configuration Output", """
				Configuration data (this is the same as the input port; it is provided \
				as passthrough for sequentially chaining nodes to declutter your workflow connections).""",
				ConfigPortObject.TYPE))
		.model(model -> model.parametersClass(OverlayImageNodeParameters.class)
			.configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
		.nodeType(NodeFactory.NodeType.Other).keywords("overlayImage",
			"POST /api/v1/misc/add-image");

	public OverlayImageNodeFactory() {
		super(NODE);
	}

}
