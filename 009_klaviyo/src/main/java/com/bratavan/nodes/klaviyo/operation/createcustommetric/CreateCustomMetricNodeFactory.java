/*
 * Declares a node that sends a POST to /api/custom-metrics, with its definition built once into a
 * static field and passed on by the constructor. It binds the parameters class that produces the
 * request and routes configure and execute to the shared HttpRequestNodeModel methods. The node
 * reads a configuration port, outputs a result table, and forwards the same configuration on a
 * second output so several request nodes can run one after another without extra connections.
 */
package com.bratavan.nodes.klaviyo.operation.createcustommetric;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CreateCustomMetricNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once and reused by every factory instance. The keywords let the node be found by its
	 * operation id or by its method and path.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Create Custom Metric")  //
			.icon("../../node.png")
			.shortDescription("Create Custom Metric")
			.fullDescription("\t\t\t<p>Create a new custom metric.</p>\n" + 
					"<p>Custom metric objects must include a <tt>name</tt> and <tt>definition</tt>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt><br/>Daily: <tt>15/d</tt></p>\n" + 
					"<p><b>Scopes:</b>\n" + 
					"<tt>metrics:write</tt></p>\n<p>" + 
					"<a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_custom_metric.json\">OpenAPI Spec</a></p>\n")
			.sinceVersion(5, 9, 0)
			.ports(p -> p //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; " + //
							"it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE))
			.model(m -> m
					.parametersClass(CreateCustomMetricNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
			.keywords("create_custom_metric", "POST /api/custom-metrics");

	/**
	 * Hands the prebuilt definition to DefaultNodeFactory. Nothing else is set up per instance.
	 */
	public CreateCustomMetricNodeFactory() {
		super(NODE);
	}

}
