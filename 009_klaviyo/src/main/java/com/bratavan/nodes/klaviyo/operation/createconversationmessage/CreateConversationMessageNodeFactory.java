/*
 * Declares the Create Conversation Message node by building one node description and handing it to
 * the base factory. The description wires a configuration input port to a result table and to a
 * configuration passthrough output. Configure and execute are delegated to the shared HTTP request
 * model, which gets the request to send from CreateConversationMessageNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.createconversationmessage;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings({"restriction", "hiding"})
public final class CreateConversationMessageNodeFactory extends DefaultNodeFactory {

    // Built once when the class loads and shared by every factory instance. The keywords hold the
    // operation id and the method with its path, so a search for either finds the node. The
    // parameters class named here decides which request the shared model sends.
    private static final DefaultNode NODE = DefaultNode
            .create() //
            .name("Create Conversation Message") //
            .icon("../../node.png") //
            .shortDescription("Create Conversation Message") //
            .fullDescription("""
						\t\t\t<p>Send an outbound message to a conversation.</p>
						<p>Requires account-level enablement. To request access, reach out in the <a href="https://community.klaviyo.com/groups/developer-group-64">developer community</a>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
						<p><b>Scopes:</b>
						<tt>conversations:write</tt></p>
						<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_conversation_message.json">OpenAPI Spec</a></p>
						""") //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)) //
            .model(model -> model
                    .parametersClass(CreateConversationMessageNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("create_conversation_message", "POST /api/conversation-messages");

    // Only passes the prebuilt NODE to the base factory; an instance keeps no state of its own.
    public CreateConversationMessageNodeFactory() {
        super(NODE);
    }
}
