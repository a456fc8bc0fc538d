/*
 * Registers the node that creates a campaign through a POST request, using a single static
 * definition shared by every factory instance. It connects a configuration input to a result table
 * and a configuration passthrough port. It lets HttpRequestNodeModel run configure and execute
 * against the settings in CreateCampaignNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.createcampaign;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CreateCampaignNodeFactory extends DefaultNodeFactory {
	/**
	 * The keywords list the operation id and the method with path, matching what getRequestParams
	 * sends.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Create Campaign")
		.icon("../../node.png")
		.shortDescription("Create Campaign")
		.fullDescription("""
			\t\t\t<p>Creates a campaign given a set of parameters, then returns it.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
			<p><b>Scopes:</b>
			<tt>campaigns:write</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_campaign.json">OpenAPI Spec</a></p>
			""")
		.sinceVersion(5, 9, 0)
		.ports(ports -> ports
				.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
				.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
				.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
			)
		.model(model -> model.parametersClass(CreateCampaignNodeParameters.class)
				.configure(HttpRequestNodeModel::configure)
				.execute(HttpRequestNodeModel::execute)
		)
		.nodeType(NodeType.Other)
		.keywords("create_campaign", "POST /api/campaigns");

	/**
	 * Passes the shared definition to DefaultNodeFactory, so each instance describes the same
	 * node.
	 */
	public CreateCampaignNodeFactory() {
		super(NODE);
	}
}
