/*
 * Defines a KNIME node that posts a file to POST /api/v1/misc/extract-image-scans and maps the zip
 * reply to a table. One static DefaultNode description sets the ports, names
 * ExtractImageScansNodeParameters as the settings class, and passes configure and execute to
 * HttpRequestNodeModel. The configuration port comes in and goes out unchanged, so nodes can be
 * chained.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.extractimagescans;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ExtractImageScansNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once per class load and shared by all instances. The keyword path must stay in step
	 * with the path in ExtractImageScansNodeParameters.getRequestParams.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Extract Image Scans")
			.icon("../../node.png")
			.shortDescription("Extract image scans from an input file")
			.fullDescription("This endpoint extracts image scans from a given file based on certain parameters. Users can specify angle threshold, tolerance, minimum area, minimum contour area, and border size. Input:PDF Output:IMAGE/ZIP Type:SIMO\n")
			.sinceVersion(5, 7, 0)
			.ports(ports -> ports
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
			)
			.model(model -> model
					.parametersClass(ExtractImageScansNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute)
			)
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("extractImageScans", "POST /api/v1/misc/extract-image-scans");

	/**
	 * Passes the shared description to DefaultNodeFactory.
	 */
	public ExtractImageScansNodeFactory() {
		super(NODE);
	}
}
