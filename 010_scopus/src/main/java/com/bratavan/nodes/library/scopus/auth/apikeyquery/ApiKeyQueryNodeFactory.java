/*
 * Declares the API key node: a source node with no inputs and one configuration output port. Its
 * settings come from ApiKeyQueryNodeParameters, and its configure and execute steps are delegated
 * to ApiKeyQueryNodeModel.
 */
package com.bratavan.nodes.library.scopus.auth.apikeyquery;

import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ApiKeyQueryNodeFactory extends DefaultNodeFactory {

	/**
	 * Static, so the node description is built once and handed to each factory instance through
	 * the constructor.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Api Key Query")
		.icon("../../node.png")
		.shortDescription("HTTP API Key Auth")
		.fullDescription("""
      HTTP API Key Auth
      """)
		.sinceVersion(5, 12, 0).ports( //
				ports -> ports.addOutputPort( //
						"Configuration Output", //
						"Configuration data.", //
						ConfigPortObject.TYPE)) //
		.model( //
				model -> model //
					.parametersClass(ApiKeyQueryNodeParameters.class) //
					.configure(ApiKeyQueryNodeModel::configure) //
					.execute(ApiKeyQueryNodeModel::execute)) //
		.nodeType(NodeType.Source);

	/**
	 * Constructor.
	 */
	public ApiKeyQueryNodeFactory() {
		super(NODE);
	}

}
