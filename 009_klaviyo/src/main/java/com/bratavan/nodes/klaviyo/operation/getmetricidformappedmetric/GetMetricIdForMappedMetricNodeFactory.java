/*
 * Declares the node that fetches the metric linked to a mapped metric. The node is built once as
 * an immutable definition in the static NODE field, which sets its name, help text, ports,
 * parameter class and model callbacks. Configuration enters on one port and is declared as passed
 * through on another, so nodes can be chained. The result table comes from the shared configure
 * and execute methods of HttpRequestNodeModel, driven by the settings in
 * GetMetricIdForMappedMetricNodeParameters. The keywords hold the operation identifier and the
 * HTTP method and path, so a search for either finds the node.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricidformappedmetric;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node Factory for "Get Metric Id for Mapped Metric" node.
 */
public final class GetMetricIdForMappedMetricNodeFactory extends DefaultNodeFactory {

	// Fluent builder for the node definition
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Get Metric Id for Mapped Metric")
		.icon("../../node.png")
		.shortDescription("Get Metric ID for Mapped Metric")
		.fullDescription("""
			\t\t\t<p>Get the ID of the metric for the given mapped metric.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
			<p><b>Scopes:</b>
			<tt>metrics:read</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_metric_id_for_mapped_metric.json">OpenAPI Spec</a></p>
			""")
		.sinceVersion(5, 9, 0)
		.ports(ports -> ports
			.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
			.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
			.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
				ConfigPortObject.TYPE))
		.model(model -> model
			.parametersClass(GetMetricIdForMappedMetricNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel::execute))
		.nodeType(NodeFactory.NodeType.Other)
		.keywords("get_metric_id_for_mapped_metric", "GET /api/mapped-metrics/{id}/relationships/metric");

	/**
	 * Instantiate the node factory.
	 */
	public GetMetricIdForMappedMetricNodeFactory() {
		// Every instance of the factory hands the same static NODE to DefaultNodeFactory, so any
		// change to the node belongs in the builder chain above, not here.
		super(NODE);
	}
}
