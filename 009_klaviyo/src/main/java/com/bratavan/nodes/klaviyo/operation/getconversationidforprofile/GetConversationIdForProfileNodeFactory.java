/*
 * Declares the node that sends a GET request for the conversation relationship of one profile,
 * meaning only the linked conversation's type and id, rather than the full conversation. The node
 * is defined once as a static DefaultNode, with its name, description, ports and keywords.
 * GetConversationIdForProfileNodeParameters supplies its settings and request parameters.
 * Configure and execute are delegated to HttpRequestNodeModel.
 */
package com.bratavan.nodes.klaviyo.operation.getconversationidforprofile;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * The {@link GetConversationIdForProfileNodeFactory} class defines the
 * "Get Conversation ID for Profile" node.
 */
@SuppressWarnings({ "restriction", "javadoc" })
public final class GetConversationIdForProfileNodeFactory extends DefaultNodeFactory {

	// Shared by every factory instance. The layout is configuration in, result table out, then
	// configuration out with the same port type, for chaining. The keywords hold the operation id
	// and the relationships path so that searching by either finds the node. The name spells "Id"
	// while the short description spells "ID".
	private static final DefaultNode NODE = //
			DefaultNode.create()
				.name("Get Conversation Id for Profile")
				.icon("../../node.png")
				.shortDescription("Get Conversation ID for Profile")
				.fullDescription("""
					\t\t\t<p>Get the conversation relationship for a profile with the given profile ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
					<p><b>Scopes:</b>
					<tt>conversations:read</tt>
					<tt>profiles:read</tt></p>
					<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_conversation_id_for_profile.json">OpenAPI Spec</a></p>
					""")
				.sinceVersion(5, 9, 0)
				.ports(ports -> ports //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE) //
				)
				.model(model -> model //
					.parametersClass(GetConversationIdForProfileNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute) //
				)
				.nodeType(NodeFactory.NodeType.Other)
				.keywords("get_conversation_id_for_profile", "GET /api/profiles/{id}/relationships/conversation");

	// Gives DefaultNodeFactory the shared definition, so every instance describes the same node.
	public GetConversationIdForProfileNodeFactory() {
		super(NODE);
	}
}
