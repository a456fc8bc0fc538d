/*
 * Declares the Scale Pages node by building one DefaultNode description and handing it to
 * DefaultNodeFactory. The description sets up the ports and names ScalePagesNodeParameters as the
 * settings class. Configure and execute go to the shared HttpRequestNodeModel methods, so this
 * class has no request logic of its own.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.scalepages;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ScalePagesNodeFactory extends DefaultNodeFactory {
	/**
	 * This is built once when the class loads and shared by every factory instance. The keywords
	 * hold the same method and path that ScalePagesNodeParameters sends to, so the node can be
	 * found by its endpoint.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Scale Pages")
			.icon("../../node.png")
			.shortDescription("Change the size of a PDF page/document")
			.fullDescription("""
					This operation takes an input PDF file and the size to scale the pages to in the output PDF file. Input:PDF Output:PDF Type:SISO
					""")
			.sinceVersion(5, 7, 0)
			.ports(ports -> ports
					.addInputPort(
							"Configuration Input",
							"Configuration data.",
							ConfigPortObject.TYPE)
					.addOutputTable(
							"Result",
							"Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort(
							"Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE))
			.model(model -> model
					.parametersClass(ScalePagesNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords(new String[] {
					"scalePages",
					"POST /api/v1/general/scale-pages"
			});

	/**
	 * Takes no arguments and passes only the shared NODE to the superclass.
	 */
	public ScalePagesNodeFactory() {
		super(NODE);
	}
}
