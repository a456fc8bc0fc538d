/*
 * Exposes the segment-membership lookup for one profile as a node. A single static description
 * sets its name, help text, ports and search keywords. It hands configure and execute to the
 * shared HttpRequestNodeModel, which works from the settings in
 * GetSegmentIdsForProfileNodeParameters. A configuration object comes in, the response goes out as
 * a table, and the same configuration goes out again so further nodes can be chained after this
 * one.
 */
package com.bratavan.nodes.klaviyo.operation.getsegmentidsforprofile;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the factory class for the node "Get Segment Ids for Profile".
 */
public final class GetSegmentIdsForProfileNodeFactory extends DefaultNodeFactory { //NOSONAR
	/**
	 * Built once when the class loads and shared by every factory instance. Ports are declared in
	 * the order configuration input, result table, then configuration passthrough. The keywords
	 * let the node be found by its operation id or by its HTTP method and path.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Get Segment Ids for Profile") //
			.icon("../../node.png") //
			.shortDescription("Get Segment IDs for Profile") //
			.fullDescription("\t\t\t<p>Get segment membership relationships for a profile with the given profile ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>\n"
					+ "<p><b>Scopes:</b>\n"
					+ "<tt>profiles:read</tt>\n"
					+ "<tt>segments:read</tt></p>\n"
					+ "<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_segment_ids_for_profile.json\">OpenAPI Spec</a></p>\n") //
			.sinceVersion(5, 9, 0) //
			.ports(p -> p //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE) //
			) //
			.model(m -> m.parametersClass(GetSegmentIdsForProfileNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute)) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords(new String[] { "get_segment_ids_for_profile", "GET /api/profiles/{id}/relationships/segments" });

	/**
	 * Keeps no state of its own; every instance wraps the same static NODE.
	 */
	public GetSegmentIdsForProfileNodeFactory() { //NOSONAR
		super(NODE);
	}
}
