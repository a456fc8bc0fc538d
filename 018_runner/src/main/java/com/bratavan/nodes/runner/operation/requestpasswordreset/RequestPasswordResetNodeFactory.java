/*
 * Declares the "Request Password Reset" node as one statically built description with a
 * configuration input, a result table and a configuration passthrough output. Configure and
 * execute go to the shared HttpRequestNodeModel, and RequestPasswordResetNodeParameters supplies
 * the request to send.
 */
package com.bratavan.nodes.runner.operation.requestpasswordreset;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <p>Node factory of the "Request Password Reset" node.</p>
 *
 * <p>The node sends a request for a password reset email.</p>
 */
@SuppressWarnings({ "restriction" })
public final class RequestPasswordResetNodeFactory extends DefaultNodeFactory {

	// Created once at class load and reused by every factory instance. The keywords list the
	// operation id and the HTTP method and path.
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Request Password Reset")
			.icon("../../node.png")
			.shortDescription("Request a password reset email.") //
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
							.parametersClass(RequestPasswordResetNodeParameters.class) //
							.configure(HttpRequestNodeModel::configure) //
							.execute(HttpRequestNodeModel::execute) //
			) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords( //
					"RequestPasswordReset", //
					"POST /user/request-password-reset" //
			) //
	;

	// Takes no arguments and only passes the shared NODE description up to the superclass.
	public RequestPasswordResetNodeFactory() {
		super(NODE);
	}
}
