/*
 * Defines a KNIME node that sends a POST to /api/campaign-message-assign-template. Its name,
 * description, ports and keywords are fixed in one static definition. The parameters class
 * supplies the request details, and the shared HttpRequestNodeModel configure and execute steps
 * run it.
 */
package com.bratavan.nodes.klaviyo.operation.assigntemplatetocampaignmessage;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class AssignTemplateToCampaignMessageNodeFactory extends DefaultNodeFactory {
	/**
	 * Built once when the class loads and handed to every factory instance. The only input is the
	 * configuration port. The second output re-emits that same configuration so several request
	 * nodes can be chained in sequence.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //

			.name("Assign Template to Campaign Message") //
			.icon("../../node.png") //
			.shortDescription("Assign Template to Campaign Message") //
			.fullDescription("\t\t\t<p>Creates a non-reusable version of the template and assigns it to the message.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>\n<p><b>Scopes:</b>\n<tt>campaigns:write</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/assign_template_to_campaign_message.json\">OpenAPI Spec</a></p>\n") //
			.sinceVersion(5, 9, 0) //

			.ports(ports -> ports //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE) //
			) //

			.model(model -> model //
					.parametersClass(AssignTemplateToCampaignMessageNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute) //
			) //

			.nodeType(NodeFactory.NodeType.Other) //
			.keywords("assign_template_to_campaign_message", "POST /api/campaign-message-assign-template");

	/**
	 * Has no logic of its own; all node behaviour comes from NODE.
	 */
	public AssignTemplateToCampaignMessageNodeFactory() {
		super(NODE);
	}
}
