/*
 * Declares a KNIME node that fetches one run of an eval with an HTTP GET on
 * /evals/{eval_id}/runs/{run_id}. Its definition plugs GetEvalRunNodeParameters into the shared
 * HttpRequestNodeModel configure and execute steps, passing the method and path template, so the
 * settings must supply path parameters named after both placeholders.
 */
package com.bratavan.nodes.openai.v1.operation.getevalrun;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for endpoint GET /evals/{eval_id}/runs/{run_id}
 */
public class GetEvalRunNodeFactory extends DefaultNodeFactory {

	/**
	 * Created once when the class loads and shared by all instances; the ports are configuration
	 * input, result table and configuration passthrough output, in that order.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Get Eval Run")
		.icon("../../node.png")
		.shortDescription("Get an eval run")
		.fullDescription("Get an evaluation run by ID.\n")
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
			.parametersClass(GetEvalRunNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel.buildExecute("GET", "/evals/{eval_id}/runs/{run_id}"))
		)
		.nodeType(NodeFactory.NodeType.Other)
		.keywords("getEvalRun", "GET /evals/{eval_id}/runs/{run_id}");

	public GetEvalRunNodeFactory() {
		super(NODE);
	}
}
