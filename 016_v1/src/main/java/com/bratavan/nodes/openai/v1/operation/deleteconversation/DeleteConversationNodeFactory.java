/*
 * Declares the KNIME node that sends an HTTP DELETE to /conversations/{conversation_id}. It takes
 * a configuration port in and emits a result table plus the configuration type out. The static
 * descriptor is passed to the framework by the constructor, and the conversation ID and result
 * format come from DeleteConversationNodeParameters.
 */
package com.bratavan.nodes.openai.v1.operation.deleteconversation;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node Factory for the node "Delete Conversation" (deleteConversation).
 */
@SuppressWarnings("restriction")
public class DeleteConversationNodeFactory
    extends DefaultNodeFactory {

    /**
     * Built once and shared by every factory instance. The single placeholder, conversation_id,
     * must stay in step with the name used in getPathParams of the parameters class.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Delete Conversation")
        .icon("../../node.png")
        .shortDescription("Delete a conversation")
        .fullDescription("""
            Delete a conversation with the given ID.
            """)
        .ports(ports -> ports //
        .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
        .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE) //
            )
        .model(model -> model //
            .parametersClass(DeleteConversationNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("DELETE", "/conversations/{conversation_id}")))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("deleteConversation", "DELETE /conversations/{conversation_id}");

    /**
     * Constructor for DeleteConversationNodeFactory.
     */
    public DeleteConversationNodeFactory() {
        // The constructor only forwards NODE, so every setting of the node lives in that constant.
        super(NODE);
    }

}
