/*
 * Registers the Overlay PDFs node by building one static node description and passing it to the
 * factory base class. The description declares a configuration input, a result table and a
 * configuration output, and binds OverlayPdfsNodeParameters. Configure and execute are both
 * delegated to the shared HttpRequestNodeModel methods.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.overlaypdfs;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class OverlayPdfsNodeFactory extends DefaultNodeFactory {

	/**
	 * Created once at class load. The keywords include the endpoint path so a search for it finds
	 * the node.
	 */
	private static final DefaultNode NODE = DefaultNode.create().name("Overlay PDFs")
		.icon("../../node.png").shortDescription("Overlay PDF files in various modes")
		.fullDescription(
			"Overlay PDF files onto a base PDF with different modes: Sequential, Interleaved, or Fixed Repeat. Input:PDF Output:PDF Type:MIMO\n")
		.sinceVersion(5, 7, 0)
		.ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.",
			ConfigPortObject.TYPE).addOutputTable("Result",
				"Result of the request depending on the selected <b>Result Format</b>.")
			.addOutputPort("Configuration Output", """
				Configuration data (this is the same as the input port; it is provided \
				as passthrough for sequentially chaining nodes to declutter your workflow connections).""",
				ConfigPortObject.TYPE))
		.model(model -> model.parametersClass(OverlayPdfsNodeParameters.class)
			.configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
		.nodeType(NodeFactory.NodeType.Other).keywords("overlayPdfs",
			"POST /api/v1/general/overlay-pdfs");

	public OverlayPdfsNodeFactory() {
		super(NODE);
	}

}
