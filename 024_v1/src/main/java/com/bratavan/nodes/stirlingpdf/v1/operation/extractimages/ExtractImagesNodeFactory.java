/*
 * Defines a KNIME node that sends a file to the POST /api/v1/misc/extract-images endpoint and maps
 * the zip reply to a table. A single static DefaultNode description sets the ports, names
 * ExtractImagesNodeParameters as the settings class, and passes configure and execute to
 * HttpRequestNodeModel. The configuration port is taken as input and handed on as output, so these
 * nodes can be chained.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.extractimages;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ExtractImagesNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The keyword path must
	 * match the path set in ExtractImagesNodeParameters.getRequestParams, so change both together.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Extract Images")
			.icon("../../node.png")
			.shortDescription("Extract images from a PDF file")
			.fullDescription("This endpoint extracts images from a given PDF file and returns them in a zip file. Users can specify the output image format. Input:PDF Output:IMAGE/ZIP Type:SIMO\n")
			.sinceVersion(5, 7, 0)
			.ports(ports -> ports
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
			)
			.model(model -> model
					.parametersClass(ExtractImagesNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute)
			)
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("extractImages", "POST /api/v1/misc/extract-images");

	/**
	 * Passes the shared description up to DefaultNodeFactory, so every instance describes the same
	 * node.
	 */
	public ExtractImagesNodeFactory() {
		super(NODE);
	}
}
