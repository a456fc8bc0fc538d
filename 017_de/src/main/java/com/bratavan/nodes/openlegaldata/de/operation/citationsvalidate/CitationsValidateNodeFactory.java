/*
 * Declares the KNIME node that validates a German citation string against the
 * /api/citations/validate/ endpoint. A single DefaultNode description is built once in a static
 * field and fixes the node's name, documentation, ports and model hooks. The public no-argument
 * constructor hands that description to DefaultNodeFactory. Settings come from
 * CitationsValidateNodeParameters, and configure and execute are delegated to the shared
 * HttpRequestNodeModel methods, so no request code is written in this class.
 */
package com.bratavan.nodes.openlegaldata.de.operation.citationsvalidate;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CitationsValidateNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once at class load and shared by every factory instance. The keywords repeat the
	 * operation id and the HTTP method and path; the parameters class passes the same operation id
	 * to ExtensionResponseMapper.
	 */
	private static final DefaultNode NODE = //
			DefaultNode //
					.create() //
					.name("Citations Validate") //
					.icon("../../node.png") //
					.shortDescription("Validate a free-form German citation string.") //
					.fullDescription("""
							\t\t\tReturns the same dict shape as the MCP <tt>validate_citation</tt> tool:
							<tt>{found, type, matches[]}</tt> on success, <tt>{found: false, message}</tt>
							when nothing matches, or <tt>{error}</tt> for invalid input.
							""") //
					.sinceVersion(5, 9, 0) //
					.ports(ports -> ports //
							.addInputPort("Configuration Input", "Configuration data.",
									ConfigPortObject.TYPE) //
							.addOutputTable("Result",
									"Result of the request depending on the selected <b>Result Format</b>.") //
							.addOutputPort("Configuration Output",
									"Configuration data (this is the same as the input port; it is provided as"
											+ " passthrough for sequentially chaining nodes to declutter your"
											+ " workflow connections).",
									ConfigPortObject.TYPE)) //
					.model(model -> model //
							.parametersClass(CitationsValidateNodeParameters.class) //
							.configure(HttpRequestNodeModel::configure) //
							.execute(HttpRequestNodeModel::execute)) //
					.nodeType(NodeFactory.NodeType.Other).keywords("api_citations_validate", "GET /api/citations/validate/") //
	;

	public CitationsValidateNodeFactory() {
		super(NODE);
	}
}
