/*
 * Defines a node that sends a PATCH request to the image relationship of a campaign message. The
 * whole description is built once as the static NODE and passed to the DefaultNodeFactory
 * constructor. The node takes a configuration port, produces a result table, and offers a
 * configuration output port described as a passthrough for chaining. Settings come from
 * UpdateImageForCampaignMessageNodeParameters. Configure and execute are delegated to the shared
 * HttpRequestNodeModel methods, so all request-specific behaviour lives in that parameters class.
 */
package com.bratavan.nodes.klaviyo.operation.updateimageforcampaignmessage;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <p>Update a campaign message image<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
<p><b>Scopes:</b>
<tt>campaigns:write</tt>
<tt>images:read</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_image_for_campaign_message.json">OpenAPI Spec</a></p>
 */
public final class UpdateImageForCampaignMessageNodeFactory extends DefaultNodeFactory {

	/**
	 * Created in a static initializer, so every factory instance reuses one description. The
	 * keywords match the operation id and the HTTP route, so either finds the node.
	 */
	private static final DefaultNode NODE = //
			DefaultNode.create() //
					.name("Update Image for Campaign Message") //
					.icon("../../node.png") //
					.shortDescription("Update Image for Campaign Message") //
					.fullDescription("""
\t\t\t<p>Update a campaign message image<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
<p><b>Scopes:</b>
<tt>campaigns:write</tt>
<tt>images:read</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_image_for_campaign_message.json">OpenAPI Spec</a></p>
""") //
					.sinceVersion(5, 9, 0) //
					.ports(ports -> ports //
							.addInputPort("Configuration Input",
									"Configuration data.",
									ConfigPortObject.TYPE)
							.addOutputTable("Result",
									"Result of the request depending on the selected <b>Result Format</b>.")
							.addOutputPort("Configuration Output",
									"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
									ConfigPortObject.TYPE)) //
					.model(model -> model //
							.parametersClass(UpdateImageForCampaignMessageNodeParameters.class) //
							.configure(HttpRequestNodeModel::configure) //
							.execute(HttpRequestNodeModel::execute)) //
					.nodeType(NodeFactory.NodeType.Other) //
					.keywords("update_image_for_campaign_message", "PATCH /api/campaign-messages/{id}/relationships/image"); //
					

	/**
	 * Creates a new instance.
	 */
	public UpdateImageForCampaignMessageNodeFactory() {
		super(NODE);
	}

}
