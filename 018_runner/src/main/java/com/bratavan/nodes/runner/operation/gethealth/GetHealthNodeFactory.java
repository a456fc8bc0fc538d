/*
 * Defines the "Get Health" node, whose parameters build a GET /health request. The node has a
 * configuration input port, a result table and a configuration passthrough output. The whole
 * definition is built once and given to the framework. Configure and execute go to the shared
 * HttpRequestNodeModel methods, which work with GetHealthNodeParameters.
 */
package com.bratavan.nodes.runner.operation.gethealth;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class GetHealthNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The ports are declared
	 * in this order: configuration input, result table, then configuration output of the same port
	 * type as the input.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Get Health") //
			.icon("../../node.png") //
			.shortDescription("Health check for the API instance.") //
			.fullDescription("\n") //
			.sinceVersion(5, 9, 0) //
			.ports(ports -> ports //
					.addInputPort( //
							"Configuration Input", //
							"Configuration data.", //
							ConfigPortObject.TYPE) //
					.addOutputTable( //
							"Result", //
							"Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort( //
							"Configuration Output", //
							"Configuration data (this is the same as the input port; "
									+ "it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
							ConfigPortObject.TYPE)) //
			.model(model -> model //
					.parametersClass(GetHealthNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute)) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords("GetHealth", "GET /health"); //

	/**
	 * Holds no state of its own and only passes the shared NODE definition to DefaultNodeFactory.
	 */
	public GetHealthNodeFactory() {
		super(NODE);
	}

}
