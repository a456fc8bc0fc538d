/*
 * Defines a node that queries flow analytics series data. A static DefaultNode definition names
 * the node, documents its rate limits and scopes, and declares three ports: a configuration input,
 * a result table, and a configuration output that passes the input on for chaining. The model uses
 * QueryFlowSeriesNodeParameters for its settings and hands both configure and execute to
 * HttpRequestNodeModel. The keywords make the operation id and HTTP route searchable.
 */
package com.bratavan.nodes.klaviyo.operation.queryflowseries;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class QueryFlowSeriesNodeFactory extends DefaultNodeFactory {

	private static final DefaultNode NODE = DefaultNode
		.create()
		.name("Query Flow Series")
		.icon("../../node.png")
		.shortDescription("Query Flow Series")
		.fullDescription("""
			\t\t\t<p>Returns the requested flow analytics series data<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>2/m</tt><br/>Daily: <tt>225/d</tt></p>
			<p><b>Scopes:</b>
			<tt>flows:read</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/query_flow_series.json">OpenAPI Spec</a></p>
			""")
		.sinceVersion(5, 9, 0)
		.ports(p -> p
			.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
			.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
			.addOutputPort("Configuration Output",
				"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
				ConfigPortObject.TYPE) //
		)
		.model(
			m -> m
				.parametersClass(QueryFlowSeriesNodeParameters.class)
				.configure(HttpRequestNodeModel::configure) //
				.execute(HttpRequestNodeModel::execute) //
		)
		.nodeType(NodeFactory.NodeType.Other)
		.keywords("query_flow_series", "POST /api/flow-series-reports");

	/**
	 * Passes the shared static definition to the superclass, so every factory instance describes
	 * the same node.
	 */
	public QueryFlowSeriesNodeFactory() {
		super(NODE);
	}
}
