/*
 * Declares the "Request Password Reset" node as one statically built description with a
 * configuration input, a result table and a configuration passthrough output. Configure and
 * execute are handed to the shared HttpRequestNodeModel, and RequestPasswordResetNodeParameters
 * decides what request is sent.
 */
package com.bratavan.nodes.runner.operation.requestemailchange;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <p>Node factory of the "Request Email Change" node.</p>
 *
 * <p>The node sends a request to change the email address of the current user;
 * a verification link is sent to the new address.</p>
 */
@SuppressWarnings({ "restriction" })
public final class RequestEmailChangeNodeFactory extends DefaultNodeFactory {

	// Built once when the class loads and shared by every factory instance. The keywords hold both
	// the operation id and the HTTP method and path.
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Request Email Change")
			.icon("../../node.png")
			.shortDescription("Request an email address change. Sends a verification link to the new address.") //
			.fullDescription("""
					
					""") //
			.sinceVersion(5, 9, 0) //
			.ports( //
					ports -> ports //
							.addInputPort("Configuration Input", "Configuration data.",
									ConfigPortObject.TYPE) //
							.addOutputTable("Result",
									"Result of the request depending on the selected <b>Result Format</b>.") //
							.addOutputPort("Configuration Output",
									"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE) //
			) //
			.model( //
					model -> model //
							.parametersClass(RequestEmailChangeNodeParameters.class) //
							.configure(HttpRequestNodeModel::configure) //
							.execute(HttpRequestNodeModel::execute) //
			) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords( //
					"RequestEmailChange", //
					"POST /user/me/request-email-change" //
			) //
	;

	// Takes no arguments and only hands the shared NODE description to the superclass.
	public RequestEmailChangeNodeFactory() {
		super(NODE);
	}
}
