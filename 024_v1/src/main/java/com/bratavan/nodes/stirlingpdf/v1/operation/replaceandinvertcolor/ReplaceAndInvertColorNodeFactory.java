/*
 * Registers the Replace and Invert Color node. The static DefaultNode description declares a
 * configuration input, a result table and a configuration output. It delegates configure and
 * execute to the shared HttpRequestNodeModel methods, while ReplaceAndInvertColorNodeParameters
 * supplies the endpoint, the body parts and the response mapping.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.replaceandinvertcolor;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class ReplaceAndInvertColorNodeFactory extends DefaultNodeFactory {

	/**
	 * Created once at class load and reused by every factory instance. The keywords repeat the
	 * operation id and the POST path so that searching for either finds the node.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Replace and Invert Color") //
			.icon("../../node.png") //
			.shortDescription("Replace-Invert Color PDF") //
			.fullDescription("""
					This endpoint accepts a PDF file and provides options to invert all colors, replace text and background colors, or convert to CMYK color space for printing. Input:PDF Output:PDF Type:SISO
					""") //
			.sinceVersion(5, 7, 0) //
			.ports(ports -> ports //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE)) //
			.model(model -> model //
					.parametersClass(ReplaceAndInvertColorNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute)) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords("replaceAndInvertColor", "POST /api/v1/misc/replace-invert-pdf");

	/**
	 * Only hands the shared description to DefaultNodeFactory.
	 */
	public ReplaceAndInvertColorNodeFactory() {
		super(NODE);
	}

}
