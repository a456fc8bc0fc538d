/*
 * Declares a KNIME node that sends a GET request to /organization/usage/code_interpreter_sessions
 * and returns the reply as a table. The node reads a configuration port object as input. It writes
 * a result table, plus the same configuration as a second output so nodes can be chained. The
 * settings come from UsageCodeInterpreterSessionsNodeParameters, while the configure step and the
 * request execution are delegated to HttpRequestNodeModel.
 */
package com.bratavan.nodes.openai.v1.operation.usagecodeinterpretersessions;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This factory exposes KNIME node "Usage Code Interpreter Sessions". Refer to {@link DefaultNode} for a full overview
 * of available configuration options.
 *
 * @see DefaultNode
 */
public class UsageCodeInterpreterSessionsNodeFactory extends DefaultNodeFactory {

	/** Node description. */
	private static final DefaultNode NODE = //
			DefaultNode.create() //
					.name("Usage Code Interpreter Sessions") //
					.icon("../../node.png") //
					.shortDescription("Code interpreter sessions") //
					.fullDescription("Get code interpreter sessions usage details for the organization.\n" //
					) //
					.ports(ports -> ports //
							.addInputPort("Configuration Input", //
									"Configuration data.", //
									ConfigPortObject.TYPE) //
							.addOutputTable("Result", //
									"Result of the request depending on the selected <b>Result Format</b>.") //
							.addOutputPort("Configuration Output", //
									"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
									ConfigPortObject.TYPE) //
					) //
					.model(model -> model //
							.parametersClass(UsageCodeInterpreterSessionsNodeParameters.class) //
							.configure(HttpRequestNodeModel::configure) //
							.execute(
									HttpRequestNodeModel.buildExecute("GET", "/organization/usage/code_interpreter_sessions")) //
					) //
					.nodeType(NodeFactory.NodeType.Other) //
					.keywords("usage-code-interpreter-sessions",
							"GET /organization/usage/code_interpreter_sessions") //
					;

	/**
	 * Creates a new factory instance.
	 */
	public UsageCodeInterpreterSessionsNodeFactory() {
		// Every factory instance passes the same static NODE description to DefaultNodeFactory, so
		// changes to ports or the endpoint belong in that builder chain.
		super(NODE);
	}

}
