/*
 * Defines the KNIME node for the GET /api/profiles/{id}/relationships/conversations request as one
 * static description that the factory constructor hands to the framework. The description wires a
 * configuration input port to a result table and a configuration output port. It names
 * GetConversationIdsForProfileNodeParameters as the settings class and routes both configure and
 * execute to the shared HttpRequestNodeModel handlers.
 */
package com.bratavan.nodes.klaviyo.operation.getconversationidsforprofile;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetConversationIdsForProfileNodeFactory extends DefaultNodeFactory {
    /**
     * Built once in the static initializer, so every factory instance shares this description. The
     * keywords let users find the node by its operation id or by its method and path.
     */
    private static final DefaultNode NODE = DefaultNode.create().name("Get Conversation Ids for Profile")
            .icon("../../node.png").shortDescription("Get Conversation IDs for Profile")
            .fullDescription("\t\t\t<p>Get the IDs of all conversations for a profile across all channels.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>\n<p><b>Scopes:</b>\n<tt>conversations:read</tt>\n<tt>profiles:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_conversation_ids_for_profile.json\">OpenAPI Spec</a></p>\n")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(GetConversationIdsForProfileNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[]{"get_conversation_ids_for_profile",
                    "GET /api/profiles/{id}/relationships/conversations"});

    /**
     * Passes the shared description to DefaultNodeFactory and keeps no state of its own.
     */
    public GetConversationIdsForProfileNodeFactory() {
        super(NODE);
    }
}
