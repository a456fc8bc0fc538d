/*
 * Registers a KNIME node that lists the output items of one eval run with a GET request. The
 * static NODE descriptor holds the dialog text, ports and keywords. HttpRequestNodeModel handles
 * configure and execute from the method and a path template. GetEvalRunOutputItemsNodeParameters
 * supplies the path values and the optional query parameters.
 */
package com.bratavan.nodes.openai.v1.operation.getevalrunoutputitems;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class GetEvalRunOutputItemsNodeFactory extends DefaultNodeFactory {

	/**
	 * Shared by every factory instance. The {eval_id} and {run_id} placeholders must equal the
	 * names getPathParams returns. Paging and filtering travel as query parameters, not in this
	 * template.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Get Eval Run Output Items") //
			.icon("../../node.png") //
			.shortDescription("Get eval run output items") //
			.fullDescription("""
					Get a list of output items for an evaluation run.
					""") //
			.ports(p -> p.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result",
							"Result of the request depending on the selected <b>Result Format</b>.") // Main data port
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is"
									+ " provided as passthrough for sequentially chaining nodes"
									+ " to declutter your workflow connections).", // Passthrough port
							ConfigPortObject.TYPE) //
			) //
			.model(m -> m //
					.parametersClass(GetEvalRunOutputItemsNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel.buildExecute("GET", "/evals/{eval_id}/runs/{run_id}/output_items")) //
			) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords(new String[] { //
					"getEvalRunOutputItems", //
					"GET /evals/{eval_id}/runs/{run_id}/output_items" //
			});

	/**
	 * Passes the prebuilt NODE to the superclass, so every instance describes the same node.
	 */
	public GetEvalRunOutputItemsNodeFactory() {
		super(NODE);
	}

}
