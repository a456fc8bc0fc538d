/*
 * Declares the KNIME node that splits a PDF by chapters by sending a POST to
 * /api/v1/general/split-pdf-by-chapters. The static definition sets the names, descriptions, ports
 * and keywords. It binds SplitPdf1NodeParameters and routes configure and execute to the shared
 * HttpRequestNodeModel methods.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.splitpdf1;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Split PDFs by Chapters
 */
@SuppressWarnings({"restriction", "javadoc"})
public final class SplitPdf1NodeFactory extends DefaultNodeFactory {

	// Created once when the class loads. The configuration port is both an input and a passthrough
	// output, and the result table follows the chosen Result Format.
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Split PDF 1")
		.icon("../../node.png")
		.shortDescription("Split PDFs by Chapters")
		.fullDescription("""
			Splits a PDF into chapters and returns a ZIP file.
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
			.parametersClass(SplitPdf1NodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel::execute))
		.nodeType(NodeFactory.NodeType.Other)
		.keywords(new String[] {
			"splitPdf_1",
			"POST /api/v1/general/split-pdf-by-chapters"
		});

	// Only hands the shared definition to DefaultNodeFactory.
	public SplitPdf1NodeFactory() {
		super(NODE);
	}
}
