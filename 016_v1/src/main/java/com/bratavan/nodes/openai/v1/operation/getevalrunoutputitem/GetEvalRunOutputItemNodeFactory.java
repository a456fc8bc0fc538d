/*
 * Registers a KNIME node that fetches one eval run output item with a GET request. The static NODE
 * descriptor supplies the dialog text, ports and search keywords. Configure and execute are
 * delegated to HttpRequestNodeModel, which is given the method and a path template whose
 * placeholders GetEvalRunOutputItemNodeParameters fills.
 */
package com.bratavan.nodes.openai.v1.operation.getevalrunoutputitem;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class GetEvalRunOutputItemNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once and shared by every factory instance. The placeholder names in the execute path
	 * template must equal the names getPathParams returns. Ports are declared in the order
	 * configuration input, result table, configuration output.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Get Eval Run Output Item") //
			.icon("../../node.png") //
			.shortDescription("Get an output item of an eval run") //
			.fullDescription("""
					Get an evaluation run output item by ID.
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
					.parametersClass(GetEvalRunOutputItemNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel.buildExecute("GET",
							"/evals/{eval_id}/runs/{run_id}/output_items/{output_item_id}")) //
			) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords(new String[] { //
					"getEvalRunOutputItem", //
					"GET /evals/{eval_id}/runs/{run_id}/output_items/{output_item_id}" //
			});

	/**
	 * Passes the prebuilt NODE to the superclass, so every instance describes the same node.
	 */
	public GetEvalRunOutputItemNodeFactory() {
		super(NODE);
	}

}
