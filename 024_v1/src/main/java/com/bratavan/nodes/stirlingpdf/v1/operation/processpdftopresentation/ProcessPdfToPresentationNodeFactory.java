/*
 * Registers the Process PDF to Presentation node by creating one static node definition and giving
 * it to the default factory base class. The definition sets a configuration input, a result table
 * and a configuration passthrough output, ties in the parameters class that assembles the request,
 * and delegates configure and execute to the shared HTTP request model.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdftopresentation;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "ProcessPdfToPresentation" node.
 *
 */
public final class ProcessPdfToPresentationNodeFactory extends DefaultNodeFactory {

	/**
	 * Assembled once when the class loads. Ports are declared as configuration in, result table,
	 * configuration out. The keywords pair the operation id with the method and path, so users can
	 * search by either form.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Process PDF to Presentation") //
			.icon("../../node.png") //
			.shortDescription("Convert PDF to Presentation format") //
			.fullDescription(
					"This endpoint converts a given PDF file to a Presentation format. Input:PDF Output:PPT Type:SISO\n") //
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
					.parametersClass(ProcessPdfToPresentationNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute)) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords("processPdfToPresentation", "POST /api/v1/convert/pdf/presentation");

	/**
	 * Creates a new instance of the {@link ProcessPdfToPresentationNodeFactory}.
	 */
	public ProcessPdfToPresentationNodeFactory() {
		// Each instance reuses this single static definition, so the node looks the same no matter
		// how many factories are made.
		super(NODE);
	}
}
