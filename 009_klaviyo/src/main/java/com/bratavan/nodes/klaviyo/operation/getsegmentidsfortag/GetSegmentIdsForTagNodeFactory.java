/*
 * Exposes the lookup of all segments linked to one tag as a node. A single static description sets
 * its name, help text, ports and search keywords. It delegates configure and execute to the shared
 * HttpRequestNodeModel, which reads GetSegmentIdsForTagNodeParameters. A configuration object
 * arrives on the input, the response is emitted as a table, and the configuration is passed
 * through unchanged on a second output for chaining.
 */
package com.bratavan.nodes.klaviyo.operation.getsegmentidsfortag;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the factory class for the node "Get Segment Ids for Tag".
 */
public final class GetSegmentIdsForTagNodeFactory extends DefaultNodeFactory { //NOSONAR
	/**
	 * Created once at class load and reused by every factory instance. Ports are declared as
	 * configuration input, result table, then configuration passthrough. The keywords match both
	 * the operation id and the HTTP method with its path.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Get Segment Ids for Tag") //
			.icon("../../node.png") //
			.shortDescription("Get Segment IDs for Tag") //
			.fullDescription("\t\t\t<p>Returns the IDs of all segments associated with the given tag.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>\n"
					+ "<p><b>Scopes:</b>\n"
					+ "<tt>segments:read</tt>\n"
					+ "<tt>tags:read</tt></p>\n"
					+ "<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_segment_ids_for_tag.json\">OpenAPI Spec</a></p>\n") //
			.sinceVersion(5, 9, 0) //
			.ports(p -> p //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE) //
			) //
			.model(m -> m.parametersClass(GetSegmentIdsForTagNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute)) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords(new String[] { "get_segment_ids_for_tag", "GET /api/tags/{id}/relationships/segments" });

	/**
	 * Has no fields; every instance delegates to the same static NODE.
	 */
	public GetSegmentIdsForTagNodeFactory() { //NOSONAR
		super(NODE);
	}
}
