/*
 * Declares the bearer token node: a source node with no inputs whose one output port carries
 * configuration data. Its settings come from BearerAuthNodeParameters, and its configure and
 * execute steps are delegated to BearerAuthNodeModel.
 */
package com.bratavan.nodes.library.scopus.auth.bearerauth;

import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class BearerAuthNodeFactory extends DefaultNodeFactory {

	/**
	 * Static, so the node description is built once and handed to each factory instance.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Bearer Auth")
		.icon("../../node.png")
		.shortDescription("HTTP Auth (bearer)")
		.fullDescription("""
			OAuth bearer token (user-based entitlements)
			""")
		.sinceVersion(5, 12, 0)
		.ports( //
				ports -> ports.addOutputPort( //
						"Configuration Output", //
						"Configuration data.", //
						ConfigPortObject.TYPE)) //
		.model( //
				model -> model //
					.parametersClass(BearerAuthNodeParameters.class) //
					.configure(BearerAuthNodeModel::configure) //
					.execute(BearerAuthNodeModel::execute)) //
		.nodeType(NodeType.Source);

	/**
	 * Constructor.
	 */
	public BearerAuthNodeFactory() {
		super(NODE);
	}

}
