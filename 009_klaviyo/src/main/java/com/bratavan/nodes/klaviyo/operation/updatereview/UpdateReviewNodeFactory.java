/*
 * Declares the node that sends a PATCH for a single review and points the shared HTTP request
 * model at UpdateReviewNodeParameters for its settings, with a configuration input, a result table
 * and a configuration pass-through output.
 */
package com.bratavan.nodes.klaviyo.operation.updatereview;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class UpdateReviewNodeFactory extends DefaultNodeFactory {

	/**
	 * Created once when the class loads and reused by every factory instance; the keywords pair
	 * the operation id with the method and path.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Update Review")
		.icon("../../node.png")
		.shortDescription("Update Review")
		.fullDescription("""
			\t\t\t<p>Update a review.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
			<p><b>Scopes:</b>
			<tt>reviews:write</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_review.json">OpenAPI Spec</a></p>
			""")
		.sinceVersion(5, 9, 0)
		.ports(p -> p
			.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
			.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
			.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
			)
		.model(m -> m
			.parametersClass(UpdateReviewNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel::execute)
			)
		.nodeType(NodeFactory.NodeType.Other)
		.keywords("update_review", "PATCH /api/reviews/{id}")
	;

	/**
	 * Passes the shared definition to DefaultNodeFactory; nothing else is set per instance.
	 */
	public UpdateReviewNodeFactory() {
		super(NODE);
	}

}
