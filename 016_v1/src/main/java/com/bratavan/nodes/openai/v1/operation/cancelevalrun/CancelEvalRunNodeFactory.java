/*
 * Registers a node that sends a POST request to /evals/{eval_id}/runs/{run_id}, taking the
 * configuration port as input and producing a result table plus a passthrough of that
 * configuration. Settings come from CancelEvalRunNodeParameters, while configure and execute are
 * handed to HttpRequestNodeModel.
 */
package com.bratavan.nodes.openai.v1.operation.cancelevalrun;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CancelEvalRunNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The {eval_id} and
	 * {run_id} placeholders must match the names returned by
	 * CancelEvalRunNodeParameters.getPathParams.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Cancel Eval Run").icon("../../node.png").shortDescription("Cancel eval run")
		.fullDescription("Cancel an ongoing evaluation run.\n")
		.ports(ports -> ports
			.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
			.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
			.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
				ConfigPortObject.TYPE))
		.model(model -> model
			.parametersClass(CancelEvalRunNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel.buildExecute("POST", "/evals/{eval_id}/runs/{run_id}")))
		.nodeType(NodeFactory.NodeType.Other)
		.keywords("cancelEvalRun", "POST /evals/{eval_id}/runs/{run_id}");

	public CancelEvalRunNodeFactory() {
		super(NODE);
	}

}
