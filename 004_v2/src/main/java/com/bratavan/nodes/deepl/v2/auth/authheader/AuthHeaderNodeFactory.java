/*
 * Declares the "Auth Header" node: an optional configuration input, one configuration output,
 * settings from AuthHeaderNodeParameters, and configure and execute handed to
 * AuthHeaderNodeModel's static methods.
 */
package com.bratavan.nodes.deepl.v2.auth.authheader;

import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class AuthHeaderNodeFactory extends DefaultNodeFactory {

	private static final DefaultNode NODE = //
			DefaultNode.create() //
					.name("Auth Header") //
					.icon("../../node.png") //
					.shortDescription("HTTP API Key Auth") //
					.fullDescription(
							"Authentication with <tt>Authorization</tt> header and <tt>DeepL-Auth-Key</tt> authentication scheme\n")
					.sinceVersion(5, 9, 0) //
					.ports(ports -> ports //
							.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE_OPTIONAL)
							.addOutputPort("Configuration Output", "Configuration data.", ConfigPortObject.TYPE)) //
					.model(model -> model //
							.parametersClass(AuthHeaderNodeParameters.class) //
							.configure(AuthHeaderNodeModel::configure) //
							.execute(AuthHeaderNodeModel::execute)) //
					.nodeType(NodeFactory.NodeType.Source);

	public AuthHeaderNodeFactory() {
		super(NODE);
	}
}
