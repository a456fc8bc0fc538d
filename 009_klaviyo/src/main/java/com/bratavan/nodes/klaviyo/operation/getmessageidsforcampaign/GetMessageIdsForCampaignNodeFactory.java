/*
 * Registers a KNIME node that sends a GET request for the message IDs of one campaign. A single
 * static definition is built when the class loads. It declares a configuration input port, a
 * result table and a configuration passthrough port. It hands configure and execute to shared
 * HttpRequestNodeModel methods, which read their settings from
 * GetMessageIdsForCampaignNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getmessageidsforcampaign;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class GetMessageIdsForCampaignNodeFactory extends DefaultNodeFactory {

	/**
	 * Every factory instance shares this one definition. The keywords pair the operation ID with
	 * its HTTP route, so a search for either finds the node.
	 */
	private static final DefaultNode NODE = DefaultNode
			.create()
			.name("Get Message Ids for Campaign")
			.icon("../../node.png")
			.shortDescription("Get Message IDs for Campaign")
			.fullDescription("""
					\t\t\t<p>Returns the IDs of all messages associated with the given campaign.<br/>\
					<br/>\
					<i>Rate limits</i>:<br/>\
					Burst: <tt>10/s</tt><br/>\
					Steady: <tt>150/m</tt>\
					</p>
					<p><b>Scopes:</b>
					<tt>campaigns:read</tt></p>
					<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_message_ids_for_campaign.json">OpenAPI Spec</a></p>
					""")
			.sinceVersion(5, 9, 0)
			.ports(p -> p
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output", """
							Configuration data (this is the same as the input port; it is provided as passthrough for\
							 sequentially chaining nodes to declutter your workflow connections).\
							""", ConfigPortObject.TYPE)
			)
			.model(m -> m
					.parametersClass(GetMessageIdsForCampaignNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute)
			)
			.keywords("get_message_ids_for_campaign", "GET /api/campaigns/{id}/relationships/campaign-messages")
			.nodeType(NodeFactory.NodeType.Other)
			;

	/**
	 * Only passes the prebuilt static definition to the base class; nothing is built per instance.
	 */
	public GetMessageIdsForCampaignNodeFactory() {
		super(NODE);
	}
}
