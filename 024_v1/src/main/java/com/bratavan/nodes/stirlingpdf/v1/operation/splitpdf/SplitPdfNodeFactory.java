/*
 * Declares the KNIME node that splits each PDF page into sections by sending a POST to
 * /api/v1/general/split-pdf-by-sections. A static node definition holds the name, the
 * descriptions, the ports and the keywords. It binds SplitPdfNodeParameters as the settings class
 * and hands configure and execute to the shared HttpRequestNodeModel methods.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.splitpdf;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Split PDF pages into smaller sections
 */
@SuppressWarnings({"restriction", "javadoc"})
public final class SplitPdfNodeFactory extends DefaultNodeFactory {

	// Built once when the class loads and shared by every factory instance. The configuration port
	// is both an input and a passthrough output, so nodes can be chained. The contents of the
	// result table follow the chosen Result Format.
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Split PDF")
		.icon("../../node.png")
		.shortDescription("Split PDF pages into smaller sections")
		.fullDescription("""
			Split each page of a PDF into smaller sections based on the user's \
			choice (halves, thirds, quarters, etc.), both vertically and horizontally. \
			Input:PDF Output:ZIP-PDF Type:SISO
			""")
		.sinceVersion(5, 7, 0)
		.ports(ports -> ports
			.addInputPort(
				"Configuration Input",
				"Configuration data.",
				ConfigPortObject.TYPE)
			.addOutputTable(
				"Result",
				"Result of the request depending on the " +
						"selected <b>Result Format"
							+ "</b>.")
			.addOutputPort(
				"Configuration Output",
				"Configuration data (this is the same " +
						"as the input port; " +
						"it is provided as "
						+ "passthrough for sequentially "
						+ "chaining nodes to declutter your "
						+ "workflow connections).",
				ConfigPortObject.TYPE))
		.model(model -> model
			.parametersClass(SplitPdfNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel::execute))
		.nodeType(NodeFactory.NodeType.Other)
		.keywords(new String[] {
			"splitPdf",
			"POST /api/v1/general/split-pdf-by-sections"
		});

	// Only passes the shared definition to DefaultNodeFactory.
	public SplitPdfNodeFactory() {
		super(NODE);
	}
}
