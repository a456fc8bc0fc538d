/*
 * Declares the KNIME node for the optimize operation, which posts to the /api/v1/misc/compress-pdf
 * route. Its dialog settings come from OptimizePdfNodeParameters. Configure and execute are handed
 * to the shared HttpRequestNodeModel, so the node differs from its siblings only in its
 * description and parameters class. The description is built once into a static DefaultNode.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.optimizepdf;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class OptimizePdfNodeFactory extends DefaultNodeFactory {

	/**
	 * Ports are a config input, a result table and a config output that passes the input through
	 * for chaining. The keywords pair the operation id with the compress-pdf route it calls.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Optimize PDF")
			.icon("../../node.png")
			.shortDescription("Optimize PDF file")
			.fullDescription("This endpoint accepts a PDF file and optimizes it based on the provided parameters. Input:PDF Output:PDF Type:SISO\n")
			.sinceVersion(5, 7, 0)
			.ports(ports -> ports
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE))
			.model(model -> model
					.parametersClass(OptimizePdfNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords(new String[]{"optimizePdf", "POST /api/v1/misc/compress-pdf"});

	/**
	 * Every instance passes the same prebuilt static NODE to the superclass.
	 */
	public OptimizePdfNodeFactory() {
		super(NODE);
	}
}
