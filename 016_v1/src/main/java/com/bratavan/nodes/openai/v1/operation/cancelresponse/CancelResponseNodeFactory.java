/*
 * Defines a KNIME node that cancels a model response by sending a POST to the response cancel
 * endpoint. It reads connection setup from a configuration port and writes the result as a table.
 * A single static node definition supplies the ports, the parameter class and the configure and
 * execute steps, and the constructor hands that definition to the default factory.
 */
package com.bratavan.nodes.openai.v1.operation.cancelresponse;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CancelResponseNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The {response_id}
	 * placeholder in the execute path matches the parameter name that
	 * CancelResponseNodeParameters.getPathParams returns.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Cancel Response")
			.icon("../../node.png")
			.shortDescription("Cancel a response")
			.fullDescription("""
							\t\t\tCancels a model response with the given ID. Only responses created with
							the <tt>background</tt> parameter set to <tt>true</tt> can be cancelled.
							<a href="https://platform.openai.com/docs/guides/background">Learn more</a>.
								"""
			)
			.ports(p -> p
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE)
			)
			.model(m -> m.parametersClass(CancelResponseNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel.buildExecute("POST", "/responses/{response_id}/cancel"))
			)
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("cancelResponse", "POST /responses/{response_id}/cancel")
			;

	public CancelResponseNodeFactory() {
		super(NODE);
	}
}
