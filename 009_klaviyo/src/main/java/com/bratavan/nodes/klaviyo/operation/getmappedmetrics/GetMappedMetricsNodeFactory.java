/*
 * Defines a node that describes the mapped-metrics request, with one configuration input, a result
 * table output and a passthrough configuration output. The node definition is built once as a
 * static DefaultNode and handed to the DefaultNodeFactory superclass. Dialog settings come from
 * GetMappedMetricsNodeParameters. Configure and execute steps are delegated to the static methods
 * of HttpRequestNodeModel.
 */
package com.bratavan.nodes.klaviyo.operation.getmappedmetrics;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetMappedMetricsNodeFactory extends DefaultNodeFactory {

	/**
	 * Static, so every factory instance shares one definition. Port order matters: the table is
	 * the first output and the configuration passthrough is the second. The keywords let the node
	 * be found by operation id and by HTTP route.
	 */
	private static final DefaultNode NODE =
			DefaultNode.create()
			.name("Get Mapped Metrics")
			.icon("../../node.png")
			.shortDescription("Get Mapped Metrics")
			.fullDescription("""
				\t\t\t<p>Get all mapped metrics in an account.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
				<p><b>Scopes:</b>
				<tt>metrics:read</tt></p>
				<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_mapped_metrics.json">OpenAPI Spec</a></p>
				""")
			.sinceVersion(5, 9, 0)
			.ports(p -> p
				.addInputPort(
					"Configuration Input",
					"Configuration data.",
					ConfigPortObject.TYPE)
				.addOutputTable(
					"Result",
					"Result of the request depending on the selected <b>Result Format</b>.")
				.addOutputPort(
					"Configuration Output",
					"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially"
						+ " chaining nodes to declutter your workflow connections).",
					ConfigPortObject.TYPE))
			.model(m -> m
					.parametersClass(GetMappedMetricsNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("get_mapped_metrics", "GET /api/mapped-metrics");

	/**
	 * Takes no arguments and only passes the shared definition to the superclass.
	 */
	public GetMappedMetricsNodeFactory() {
		super(NODE);
	}

}
