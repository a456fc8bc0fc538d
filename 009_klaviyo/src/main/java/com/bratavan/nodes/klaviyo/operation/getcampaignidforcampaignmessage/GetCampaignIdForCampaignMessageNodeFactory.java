/*
 * Declares the node that looks up the campaign a campaign message belongs to, as one static
 * DefaultNode built when the class loads. The node takes a configuration port object and produces
 * a result table and a second configuration port. It hands configure and execute to the shared
 * HttpRequestNodeModel, which works from the settings in
 * GetCampaignIdForCampaignMessageNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignidforcampaignmessage;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetCampaignIdForCampaignMessageNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once and shared by every factory instance. The keywords repeat the operation id and
	 * the method and path that the parameters class uses for its request.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
	    .name("Get Campaign Id for Campaign Message")
        .icon("../../node.png")
        .shortDescription("Get Campaign ID for Campaign Message")
        .fullDescription("""
			\t\t\t<p>Returns the ID of the related campaign<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
			<p><b>Scopes:</b>
			<tt>campaigns:read</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_campaign_id_for_campaign_message.json">OpenAPI Spec</a></p>
			""")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(GetCampaignIdForCampaignMessageNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("get_campaign_id_for_campaign_message", "GET /api/campaign-messages/{id}/relationships/campaign");

	/**
	 * The no-argument constructor passes the prebuilt NODE to DefaultNodeFactory, so nothing about
	 * the node is rebuilt per instance.
	 */
	public GetCampaignIdForCampaignMessageNodeFactory() {
		super(NODE);
	}

}
