/*
 * Declares a node that requests the profiles belonging to one segment, using the segment-profiles
 * endpoint named in its keywords. One static description sets the ports, the help text and the
 * search keywords. Configure and execute go to the shared HttpRequestNodeModel handlers, which
 * read their settings from GetProfilesForSegmentNodeParameters. The constructor passes that
 * description to DefaultNodeFactory.
 */
package com.bratavan.nodes.klaviyo.operation.getprofilesforsegment;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory that creates nodes for 'Get Profiles for Segment'.
 */
public final class GetProfilesForSegmentNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The outputs are
	 * declared in order: the result table first, then the configuration passthrough, so downstream
	 * nodes can chain on the same configuration.
	 */
	private static final DefaultNode NODE = DefaultNode //
			.create() //
			.name("Get Profiles for Segment") //
			.icon("../../node.png") //
			.shortDescription("Get Profiles for Segment") //
			.fullDescription(
					"""
								<p>Get all profiles within a segment with the given segment ID.</p>
					<p>Filter to request a subset of all profiles. Profiles can be filtered by <tt>email</tt>, <tt>phone_number</tt>, <tt>push_token</tt>, and <tt>joined_group_at</tt> fields. Profiles can be sorted by the following fields, in ascending and descending order: <tt>joined_group_at</tt><br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
					<p><b>Scopes:</b>
					<tt>profiles:read</tt>
					<tt>segments:read</tt></p>
					<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_profiles_for_segment.json">OpenAPI Spec</a></p>
					""")
			.sinceVersion(5, 9, 0) //
			.ports(ports -> ports //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result", "" //
							+ "Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort("Configuration Output", "" //
							+ "Configuration data (this is the same as the input port; it is provided as passthrough" //
							+ " for sequentially chaining nodes to declutter your workflow connections)." //
							+ "", ConfigPortObject.TYPE) //
			) //
			.model(m -> m //
					.parametersClass(GetProfilesForSegmentNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute)) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords(new String[] { "get_profiles_for_segment", "GET /api/segments/{id}/profiles" }) //
	;

	/** Constructor. */
	public GetProfilesForSegmentNodeFactory() {
		// Hands over the shared static description rather than building a new one, so each
		// instance describes an identical node.
		super(NODE);
	}

}
