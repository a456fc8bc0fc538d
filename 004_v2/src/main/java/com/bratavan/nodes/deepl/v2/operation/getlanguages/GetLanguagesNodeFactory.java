/*
 * Declares a node that sends a GET request for the supported source or target languages. A static
 * DefaultNode descriptor sets the ports and keywords, delegates configure and execute to
 * HttpRequestNodeModel, and takes its request settings from GetLanguagesNodeParameters.
 */
package com.bratavan.nodes.deepl.v2.operation.getlanguages;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetLanguagesNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once per class load and shared by every instance. The ports are one configuration
	 * input, then the result table, then the configuration output.
	 */
	private static final DefaultNode NODE =
		DefaultNode.create()
			.name("Get Languages")
			.icon("../../node.png")
			.shortDescription("Retrieve Supported Languages")
			.fullDescription(
				 """
					Retrieve the list of languages that are currently supported for translation, either as source or target language, respectively.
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
				.parametersClass(GetLanguagesNodeParameters.class)
				.configure(HttpRequestNodeModel::configure)
				.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("getLanguages", "GET /v2/languages");

	/**
	 * Takes no arguments; all node metadata comes from the shared NODE descriptor.
	 */
	public GetLanguagesNodeFactory() {
		super(NODE);
	}
}
