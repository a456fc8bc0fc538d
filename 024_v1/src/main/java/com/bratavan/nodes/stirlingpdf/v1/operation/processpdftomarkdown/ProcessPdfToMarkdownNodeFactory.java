/*
 * Registers the Process PDF to Markdown node by building one static node definition and passing it
 * to the default factory base class. That definition fixes the ports (configuration in, result
 * table and configuration passthrough out), names the parameters class that describes the request,
 * and sends configure and execute to the shared HTTP request model.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdftomarkdown;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "ProcessPdfToMarkdown" node.
 *
 */
public final class ProcessPdfToMarkdownNodeFactory extends DefaultNodeFactory {

	/**
	 * Created once at class load. Port order is configuration input, result table, configuration
	 * output. The keywords hold the operation id and the method with path, so searching for either
	 * finds the node.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Process PDF to Markdown") //
			.icon("../../node.png") //
			.shortDescription("Convert PDF to Markdown") //
			.fullDescription(
					"This endpoint converts a PDF file to Markdown format. Input:PDF Output:Markdown Type:SISO\n") //
			.sinceVersion(5, 7, 0) //
			.ports(ports -> ports //
					.addInputPort("Configuration Input",
							"Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result",
							"Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE)) //
			.model(model -> model //
					.parametersClass(ProcessPdfToMarkdownNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute)) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords("processPdfToMarkdown", "POST /api/v1/convert/pdf/markdown");

	/**
	 * Creates a new instance of the {@link ProcessPdfToMarkdownNodeFactory}.
	 */
	public ProcessPdfToMarkdownNodeFactory() {
		// All instances share this one static definition, so creating the factory repeatedly never
		// changes how the node is described.
		super(NODE);
	}
}
