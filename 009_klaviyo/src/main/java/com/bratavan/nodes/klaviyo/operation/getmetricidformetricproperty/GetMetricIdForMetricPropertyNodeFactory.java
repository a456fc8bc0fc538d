/*
 * Declares the node that fetches the metric linked to a metric property. The node is built once as
 * an immutable definition in the static NODE field, which sets its name, help text, ports,
 * parameter class and model callbacks. The node takes configuration on its input port, declares it
 * passed through on a second output, and emits a result table built by the shared
 * HttpRequestNodeModel configure and execute methods. Those methods use the settings in
 * GetMetricIdForMetricPropertyNodeParameters. The operation identifier and the HTTP method with
 * its path serve as search keywords.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricidformetricproperty;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node Factory for "Get Metric Id for Metric Property" node.
 */
public final class GetMetricIdForMetricPropertyNodeFactory extends DefaultNodeFactory {

	// Fluent builder for the node definition
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Get Metric Id for Metric Property")
		.icon("../../node.png")
		.shortDescription("Get Metric ID for Metric Property")
		.fullDescription("""
			\t\t\t<p>Get the ID of the metric for the given metric property.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt></p>
			<p><b>Scopes:</b>
			<tt>metrics:read</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_metric_id_for_metric_property.json">OpenAPI Spec</a></p>
			""")
		.sinceVersion(5, 9, 0)
		.ports(ports -> ports
			.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
			.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
			.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
				ConfigPortObject.TYPE))
		.model(model -> model
			.parametersClass(GetMetricIdForMetricPropertyNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel::execute))
		.nodeType(NodeFactory.NodeType.Other)
		.keywords("get_metric_id_for_metric_property", "GET /api/metric-properties/{id}/relationships/metric");

	/**
	 * Instantiate the node factory.
	 */
	public GetMetricIdForMetricPropertyNodeFactory() {
		// All factory instances pass the one static NODE to DefaultNodeFactory, so edits to the
		// node definition go in the builder chain, not in this constructor.
		super(NODE);
	}
}
