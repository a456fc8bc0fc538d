/*
 * Registers a node that sends GET /api/profiles, with one configuration input, a result table, and
 * a configuration output described as a passthrough of the input so calls can be chained. The
 * node's settings class is GetProfilesNodeParameters, and both the configure and execute steps are
 * handed to static methods of HttpRequestNodeModel. This factory therefore only describes the node
 * and wires those pieces together.
 */
package com.bratavan.nodes.klaviyo.operation.getprofiles;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Declared final because all variation lives in the NODE description; instances add no behaviour
 * of their own.
 */
public final class GetProfilesNodeFactory extends DefaultNodeFactory {
	/**
	 * Built once when the class loads and shared by every factory instance. The order in which
	 * ports are added fixes their indexes: input 0 is the configuration, output 0 is the result
	 * table and output 1 is the configuration. Reordering them changes the node's interface for
	 * existing workflows.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Get Profiles")
		.icon("../../node.png")
		.shortDescription("Get Profiles")
		.fullDescription("""
			\t\t\t<p>Get all profiles in an account.</p>
			<p>Profiles can be sorted by the following fields in ascending and descending order: <tt>id</tt>, <tt>created</tt>, <tt>updated</tt>, <tt>email</tt>, <tt>subscriptions.email.marketing.suppression.timestamp</tt>, <tt>subscriptions.email.marketing.list_suppressions.timestamp</tt></p>
			<p>Use the <tt>additional-fields</tt> parameter to include subscriptions and predictive analytics data in your response.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt><br/><br/>Rate limits when using the <tt>additional-fields[profile]=predictive_analytics</tt> parameter in your API request:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt><br/><br/>To learn more about how the <tt>additional-fields</tt> parameter impacts rate limits, check out our <a href="https://developers.klaviyo.com/en/v2026-07-15/docs/rate_limits_and_error_handling">Rate limits, status codes, and errors</a> guide.</p>
			<p><b>Scopes:</b>
			<tt>profiles:read</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_profiles.json">OpenAPI Spec</a></p>
			""")
		.sinceVersion(5, 9, 0)
		.ports(ports -> ports
			.addInputPort(
				"Configuration Input",
				"Configuration data.",
				ConfigPortObject.TYPE
			)
			.addOutputTable(
				"Result",
				"Result of the request depending on the selected <b>Result Format</b>."
			)
			.addOutputPort(
				"Configuration Output",
				"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
				ConfigPortObject.TYPE
			)
		)
		.model(model -> model
			.parametersClass(GetProfilesNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel::execute)
		)
		.nodeType(NodeFactory.NodeType.Other)
		.keywords("get_profiles", "GET /api/profiles");

	/**
	 * KNIME creates factories reflectively, so this constructor must stay public and take no
	 * arguments; it only hands the prebuilt NODE to the superclass.
	 */
	public GetProfilesNodeFactory() {
		super(NODE);
	}
}
