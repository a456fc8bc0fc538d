/*
 * Declares a node that fetches one custom metric by id with a GET request. A single static
 * definition connects three ports to GetCustomMetricNodeParameters and to the shared configure and
 * execute handlers of HttpRequestNodeModel. The ports are the configuration input, the result
 * table and a pass-through copy of the configuration.
 */
package com.bratavan.nodes.klaviyo.operation.getcustommetric;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Factory for the GetCustomMetric node, implemented via {@link DefaultNode}.
 *
 * @noreference node factory
 */
public final class GetCustomMetricNodeFactory
		extends DefaultNodeFactory {

	/**
	 * Created once at class load and reused by each factory instance. The keywords list the
	 * operation identifier and the method with its path, so a search by either finds the node.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
	        .name("Get Custom Metric")
	        .icon("../../node.png")
	        .shortDescription("""
	                Get Custom Metric""")
	        .fullDescription("""
			<p>Get a custom metric with the given custom metric ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
<p><b>Scopes:</b>
<tt>metrics:read</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_custom_metric.json">OpenAPI Spec</a></p>
""")
	        .sinceVersion(5, 9, 0)
	        .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.",
	                        ConfigPortObject.TYPE)
	                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
			        .addOutputPort("Configuration Output", """
					        Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).""",
			                ConfigPortObject.TYPE))
	        .model(model -> model.parametersClass(GetCustomMetricNodeParameters.class)
	                .configure(HttpRequestNodeModel::configure)
	                .execute(HttpRequestNodeModel::execute))
	        .nodeType(NodeType.Other)
	        .keywords(new String[] { "get_custom_metric", "GET /api/custom-metrics/{id}" });

	/**
	 * Hands the shared definition to the superclass; every instance therefore describes the same
	 * node.
	 */
	public GetCustomMetricNodeFactory() {
		super(NODE);
	}
}
