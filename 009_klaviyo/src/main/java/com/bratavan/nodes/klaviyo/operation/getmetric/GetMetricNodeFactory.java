/*
 * Builds the node description for the "Get Metric" node once and hands it to the default factory.
 * The node takes a configuration port and outputs a result table plus the same configuration for
 * chaining. Settings come from GetMetricNodeParameters, and configure and execute are delegated to
 * the shared HttpRequestNodeModel.
 */
package com.bratavan.nodes.klaviyo.operation.getmetric;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Silences access-restriction warnings raised by the node-building API used below.
 */
@SuppressWarnings({ "restriction" })
public final class GetMetricNodeFactory extends DefaultNodeFactory {

	// Built once when the class loads and shared by every factory instance; the order of the ports
	// given here is the port index order.
	private final static DefaultNode NODE = //
			DefaultNode.create()//
					.name("Get Metric") //
					.icon("../../node.png") //
					.shortDescription("Get Metric") //
					.fullDescription("\t\t\t<p>Get a metric with the given metric ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>\n" //
							+ "<p><b>Scopes:</b>\n" //
							+ "<tt>metrics:read</tt></p>\n" //
							+ "<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_metric.json\">OpenAPI Spec</a></p>\n") //
					.sinceVersion(5, 9, 0) //
					.ports(ports -> ports //
							.addInputPort( //
									"Configuration Input", //
									"Configuration data.", //
									ConfigPortObject.TYPE//
							) //
							.addOutputTable( //
									"Result", //
									"Result of the request depending on the selected <b>Result Format</b>." //
							) //
							.addOutputPort( //
									"Configuration Output", //
									"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
									ConfigPortObject.TYPE //
							) //
					)//
					.model(model -> model //
					        .parametersClass(GetMetricNodeParameters.class) //
							.configure(HttpRequestNodeModel::configure)//
							.execute(HttpRequestNodeModel::execute) //
					) //
					.nodeType(NodeFactory.NodeType.Other)//
					.keywords("get_metric", "GET /api/metrics/{id}");

	// The framework creates factories through this no-argument constructor, which only passes the
	// prebuilt description up.
	public GetMetricNodeFactory() {
		super(NODE);
	}
}
