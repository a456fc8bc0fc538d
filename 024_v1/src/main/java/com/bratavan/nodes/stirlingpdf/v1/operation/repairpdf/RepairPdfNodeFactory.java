/*
 * Registers the Repair PDF node. One static DefaultNode description declares three ports: a
 * configuration input, a result table and a configuration output. It hands configure and execute
 * to the shared HttpRequestNodeModel methods, and RepairPdfNodeParameters supplies the request
 * itself.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.repairpdf;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class RepairPdfNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The keywords make the
	 * node findable both by its operation id and by the HTTP method and path it calls.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Repair PDF") //
			.icon("../../node.png") //
			.shortDescription("Repair a PDF file") //
			.fullDescription("""
					This endpoint repairs a given PDF file by running Ghostscript (primary), qpdf (fallback), or PDFBox (if no external tools available). The PDF is first saved to a temporary location, repaired, read back, and then returned as a response. Input:PDF Output:PDF Type:SISO
					""") //
			.sinceVersion(5, 7, 0) //
			.ports(ports -> ports //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE)) //
			.model(model -> model //
					.parametersClass(RepairPdfNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute)) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords("repairPdf", "POST /api/v1/misc/repair");

	/**
	 * Only forwards the prebuilt description to DefaultNodeFactory, so every instance describes
	 * the same node.
	 */
	public RepairPdfNodeFactory() {
		super(NODE);
	}

}
