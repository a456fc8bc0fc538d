/*
 * Declares a KNIME node that fetches one data source by its id. The node takes a configuration
 * port, outputs a result table, and passes the same configuration on for chaining. It registers
 * GetDataSourceNodeParameters as its settings class and hands both configure and execute to the
 * shared HttpRequestNodeModel callbacks.
 */
package com.bratavan.nodes.klaviyo.operation.getdatasource;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetDataSourceNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance; the keywords let users
	 * find the node by its operation id or by its method and path.
	 */
	private static final DefaultNode NODE = DefaultNode.create().name("Get Data Source").icon("../../node.png")
			.shortDescription("Get Data Source")
			.fullDescription(
					"""
					\t\t\t<p>Retrieve a data source in an account.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
					<p><b>Scopes:</b>
					<tt>custom-objects:read</tt></p>
					<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_data_source.json">OpenAPI Spec</a></p>
					""")
			.sinceVersion(5,9,0)
			.ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE))
			.model(model -> model.parametersClass(GetDataSourceNodeParameters.class).configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other).keywords("get_data_source", "GET /api/data-sources/{id}");

	/**
	 * Hands the shared NODE definition to DefaultNodeFactory, so every instance describes the same
	 * ports, parameters and model callbacks.
	 */
	public GetDataSourceNodeFactory() {
		super(NODE);
	}

}
