/*
 * Defines the "Get Log" node, whose parameters build a GET /run/{id}/log request. It has a
 * configuration input, a result table and a passthrough configuration output. The static
 * definition hands configure and execute to the shared HttpRequestNodeModel methods, which work
 * with GetLogNodeParameters.
 */
package com.bratavan.nodes.runner.operation.getlog;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class GetLogNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once at class load and reused by every factory instance. The port order is
	 * configuration in, result table, configuration out, and the two configuration ports share one
	 * port type.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Get Log") //
			.icon("../../node.png") //
			.shortDescription("Get the log output which was produced by the run.") //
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
					.parametersClass(GetLogNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute)) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords("GetLog", "GET /run/{id}/log"); //

	/**
	 * Keeps no instance state and only hands the shared NODE to DefaultNodeFactory.
	 */
	public GetLogNodeFactory() {
		super(NODE);
	}

}
