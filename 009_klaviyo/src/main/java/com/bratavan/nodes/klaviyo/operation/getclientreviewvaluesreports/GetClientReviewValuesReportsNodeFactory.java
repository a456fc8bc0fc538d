/*
 * Declares a KNIME node that sends a GET request to /client/review-values-reports. Its settings
 * come from GetClientReviewValuesReportsNodeParameters, and configure and execute are delegated to
 * the shared HttpRequestNodeModel. The node takes one configuration input, emits a result table,
 * and passes the configuration through unchanged on a second port so several request nodes can be
 * chained in sequence.
 */
package com.bratavan.nodes.klaviyo.operation.getclientreviewvaluesreports;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetClientReviewValuesReportsNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and handed to every factory instance through the
	 * constructor. The keywords let users find the node by its operation id or by its HTTP method
	 * and route.
	 */
	private static final DefaultNode NODE = DefaultNode.create().name("Get Client Review Values Reports").icon("../../node.png")
			.shortDescription("Get Client Review Values Reports")
			.fullDescription(
					"""
							\t\t\t<p>Get all reviews values reports in an account.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
							<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_client_review_values_reports.json">OpenAPI Spec</a></p>
							""")
			.sinceVersion(5, 9, 0)
			.ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
			.model(model -> model.parametersClass(GetClientReviewValuesReportsNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("get_client_review_values_reports", "GET /client/review-values-reports");

	public GetClientReviewValuesReportsNodeFactory() {
		super(NODE);
	}

}
