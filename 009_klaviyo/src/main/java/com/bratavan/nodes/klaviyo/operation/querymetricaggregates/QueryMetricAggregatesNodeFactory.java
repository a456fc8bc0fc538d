/*
 * Defines the node that sends a POST request to the metric-aggregates endpoint: a single static
 * node description fixes its name, help text, ports, keywords and type, and the constructor hands
 * that description to the framework. The dialog settings come from
 * QueryMetricAggregatesNodeParameters, while configuring and executing are delegated to the shared
 * static methods of HttpRequestNodeModel, so this class itself holds no request logic.
 */
package com.bratavan.nodes.klaviyo.operation.querymetricaggregates;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <p>Node factory of the "Query Metric Aggregates" node.
 */
public final class QueryMetricAggregatesNodeFactory extends DefaultNodeFactory {

	/**
	 * The description is built once when the class loads, and every factory instance shares it.
	 * Port order matters: input 0 is the configuration port, output 0 is the result table, and
	 * output 1 carries the configuration on so a following node can reuse it.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Query Metric Aggregates")
		.icon("../../node.png")
		.shortDescription("Query Metric Aggregates")
		.fullDescription("\t\t\t<p>Query and aggregate event data associated with a metric, including native Klaviyo metrics, integration-specific metrics, and custom events (not to be confused with <a href=\"https://developers.klaviyo.com/en/reference/custom_metrics_api_overview\">custom metrics</a>, which are not supported at this time). Queries must be passed in the JSON body of your <tt>POST</tt> request.</p>\n<p>To request campaign and flow performance data that matches the data shown in Klaviyo's UI, we recommend the <a href=\"https://developers.klaviyo.com/en/reference/reporting_api_overview\">Reporting API</a>.</p>\n<p>Results can be filtered and grouped by time, event, or profile dimensions.</p>\n<p>To learn more about how to use this endpoint, check out our new <a href=\"https://developers.klaviyo.com/en/docs/using-the-query-metric-aggregates-endpoint\">Using the Query Metric Aggregates Endpoint guide</a>.</p>\n<p>For a comprehensive list of request body parameters, native Klaviyo metrics, and their associated attributes for grouping and filtering, please refer to the <a href=\"https://developers.klaviyo.com/en/docs/supported_metrics_and_attributes\">metrics attributes guide</a>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>\n<p><b>Scopes:</b>\n<tt>metrics:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/query_metric_aggregates.json\">OpenAPI Spec</a></p>\n")
		.sinceVersion(5, 9, 0)
		.ports(ports -> ports
			.addInputPort("Configuration Input", "Configuration data.",
					ConfigPortObject.TYPE)
			.addOutputTable("Result",
					"Result of the request depending on the selected <b>Result Format</b>.")
			.addOutputPort("Configuration Output","Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
					ConfigPortObject.TYPE))
		.model(modelSpec -> modelSpec.parametersClass(QueryMetricAggregatesNodeParameters.class).configure(HttpRequestNodeModel::configure)
				.execute(HttpRequestNodeModel::execute))
		.nodeType(NodeFactory.NodeType.Other)
		.keywords("query_metric_aggregates", "POST /api/metric-aggregates")
		;

	/**
	 * Node Factory Constructor
	 */
	public QueryMetricAggregatesNodeFactory() {
		// The superclass takes the whole node definition from this one object, so changes to
		// ports, model wiring or help text belong in NODE rather than here.
		super(NODE);
	}
}
