/*
 * Declares the KNIME node that sends a GET request to /api/reviews, with a configuration input
 * port, a result table, and a configuration output that passes the input through for chaining. Its
 * settings come from GetReviewsNodeParameters, and both configure and execute are handed to
 * HttpRequestNodeModel, so this factory holds only the static node definition.
 */
package com.bratavan.nodes.klaviyo.operation.getreviews;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetReviewsNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance; the keywords let users
	 * find the node by its operation id or by its method and path.
	 */
	private static final DefaultNode NODE = //
		DefaultNode.create() //
			.name("Get Reviews") //
			.icon("../../node.png") //
			.shortDescription("Get Reviews") //
			.fullDescription(
				"""
							<p>Get all reviews.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
				<p><b>Scopes:</b>
				<tt>reviews:read</tt></p>
				<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_reviews.json">OpenAPI Spec</a></p>
				""")
			.sinceVersion(5, 9, 0) //
			.ports(
				portsConfigBuilder -> portsConfigBuilder //
					.addInputPort(
						"Configuration Input", //
						"Configuration data.", //
						ConfigPortObject.TYPE //
					) //
					.addOutputTable("Result", //
						"Result of the request depending on the selected <b>Result Format</b>."
					) //
					.addOutputPort(
						"Configuration Output", //
						"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
						ConfigPortObject.TYPE //
					) //
			) //
			.model(
				nodeModelConfigurer -> nodeModelConfigurer
					.parametersClass(GetReviewsNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute) //
			) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords("get_reviews", "GET /api/reviews");

	/**
	 * Every instance wraps the same NODE object.
	 */
	public GetReviewsNodeFactory() {
		super(NODE);
	}

}
