/*
 * Declares the node that fetches one campaign by its ID. A single static DefaultNode description
 * fixes the node's name, help text, ports and search keywords. It also connects
 * GetCampaignNodeParameters to the shared HttpRequestNodeModel configure and execute steps. The
 * constructor passes that one description to DefaultNodeFactory, so every factory instance
 * describes the same node.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaign;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for Get Campaign.
 */
public final class GetCampaignNodeFactory extends DefaultNodeFactory {
	/**
	 * Built once when the class loads and shared by all instances. The configuration port appears
	 * as both input and output so that several request nodes can be chained in a row. The columns
	 * of the Result table follow the Result Format chosen in the parameters.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Get Campaign") //
			.icon("../../node.png") //
			.shortDescription("Get Campaign") //
			.fullDescription("""
					\t\t\t<p>Returns a specific campaign based on a required id.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
					<p><b>Scopes:</b>
					<tt>campaigns:read</tt></p>
					<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_campaign.json">OpenAPI Spec</a></p>
					""") //
			.sinceVersion(5, 9, 0) //
			.ports(ports -> ports //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE) //
			) //
			.model(model -> model //
					.parametersClass(GetCampaignNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute)) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords("get_campaign", "GET /api/campaigns/{id}");

	/**
	 * Constructor.
	 */
	public GetCampaignNodeFactory() {
		super(NODE);
	}
}
