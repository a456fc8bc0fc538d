/*
 * Declares a KNIME node that fetches one eval with an HTTP GET on /evals/{eval_id}. The node
 * definition plugs GetEvalNodeParameters into the shared HttpRequestNodeModel configure and
 * execute steps, passing the method and path template, so the settings must supply a path
 * parameter named after the eval_id placeholder.
 */
package com.bratavan.nodes.openai.v1.operation.geteval;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for endpoint GET /evals/{eval_id}
 */
public class GetEvalNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance; the ports run
	 * configuration input, result table, then the configuration passthrough output, in that order.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Get Eval")
		.icon("../../node.png")
		.shortDescription("Get an eval")
		.fullDescription("Get an evaluation by ID.\n")
		.ports(b -> b
			.addInputPort(
		        "Configuration Input",
		        "Configuration data.",
		        ConfigPortObject.TYPE
		    ).addOutputTable(
		        "Result",
		        "Result of the request depending on the selected <b>Result Format</b>."
		    ).addOutputPort(
		        "Configuration Output",
		        "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
		        ConfigPortObject.TYPE
		    )
		)
		.model(b -> b
			.parametersClass(GetEvalNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel.buildExecute("GET", "/evals/{eval_id}"))
		)
		.nodeType(NodeFactory.NodeType.Other)
		.keywords("getEval", "GET /evals/{eval_id}");

	public GetEvalNodeFactory() {
		super(NODE);
	}
}
