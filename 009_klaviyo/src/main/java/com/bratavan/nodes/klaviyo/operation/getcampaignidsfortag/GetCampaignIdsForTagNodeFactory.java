/*
 * Declares the node that lists the campaigns linked to a tag, as one static DefaultNode built when
 * the class loads. It has the same ports as the other operation nodes: a configuration input, a
 * result table and a configuration output. Configure and execute are delegated to
 * HttpRequestNodeModel, which reads GetCampaignIdsForTagNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignidsfortag;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetCampaignIdsForTagNodeFactory extends DefaultNodeFactory {

	/**
	 * One shared definition for all factory instances. The keywords carry the operation id and the
	 * GET path used by the parameters class.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
	    .name("Get Campaign Ids for Tag")
        .icon("../../node.png")
        .shortDescription("Get Campaign IDs for Tag")
        .fullDescription("""
			\t\t\t<p>Returns the IDs of all campaigns associated with the given tag.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
			<p><b>Scopes:</b>
			<tt>campaigns:read</tt>
			<tt>tags:read</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_campaign_ids_for_tag.json">OpenAPI Spec</a></p>
			""")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(GetCampaignIdsForTagNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("get_campaign_ids_for_tag", "GET /api/tags/{id}/relationships/campaigns");

	/**
	 * Passes the prebuilt NODE to DefaultNodeFactory; the constructor adds no state of its own.
	 */
	public GetCampaignIdsForTagNodeFactory() {
		super(NODE);
	}

}
