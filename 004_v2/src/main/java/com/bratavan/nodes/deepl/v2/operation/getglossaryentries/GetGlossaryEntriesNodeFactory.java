/*
 * Declares a node that sends a single GET request for the entries of one glossary. The static
 * DefaultNode descriptor fixes its name, its ports and its search keywords. It hands configure and
 * execute to HttpRequestNodeModel, and GetGlossaryEntriesNodeParameters supplies the request
 * details.
 */
package com.bratavan.nodes.deepl.v2.operation.getglossaryentries;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetGlossaryEntriesNodeFactory extends DefaultNodeFactory {

	/**
	 * The descriptor is built once when the class loads and is shared by every factory instance.
	 * Ports are declared in this order: one configuration input, then the result table, then the
	 * configuration output.
	 */
	private static final DefaultNode NODE =
		DefaultNode.create()
			.name("Get Glossary Entries")
			.icon("../../node.png")
			.shortDescription("Retrieve Glossary Entries")
			.fullDescription(
			 """
			        List the entries of a single glossary in the format specified by the <tt>Accept</tt> header.
			        """
			)
			.sinceVersion(5,9,0)
			.ports(ports ->
				ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output",
						"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
						ConfigPortObject.TYPE))
			.model(model -> model
				.parametersClass(GetGlossaryEntriesNodeParameters.class)
				.configure(HttpRequestNodeModel::configure)
				.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("getGlossaryEntries", "GET /v2/glossaries/{glossary_id}/entries");

	/**
	 * Takes no arguments, because all node metadata comes from the shared NODE descriptor.
	 */
	public GetGlossaryEntriesNodeFactory() {
		super(NODE);
	}
}
