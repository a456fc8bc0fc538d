/*
 * Declares the node that fetches one campaign send job by its id. The static NODE definition sets
 * a configuration input port, a result table and a configuration output, and routes configure and
 * execute to the shared static methods of HttpRequestNodeModel. GetCampaignSendJobNodeParameters
 * supplies the settings that those methods work with.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignsendjob;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetCampaignSendJobNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The keywords let a
	 * search find the node by its operation name or by its HTTP method and path.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Get Campaign Send Job") //
			.icon("../../node.png") //
			.shortDescription("Get Campaign Send Job") //
			.fullDescription("""
					\t\t\t<p>Get a campaign send job<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
					<p><b>Scopes:</b>
					<tt>campaigns:read</tt></p>
					<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_campaign_send_job.json">OpenAPI Spec</a></p>
					""") //
			.sinceVersion(5, 9, 0) //
			.ports(p -> p //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result",
							"Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE) //
			).model(m -> m //
					.parametersClass(GetCampaignSendJobNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute)) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords("get_campaign_send_job", "GET /api/campaign-send-jobs/{id}") //
	;

	/**
	 * Passes the shared NODE to DefaultNodeFactory, so every instance describes the same node.
	 */
	public GetCampaignSendJobNodeFactory() {
		super(NODE);
	}

}
