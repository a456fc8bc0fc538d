/*
 * Defines a KNIME node that sends a POST to the conversation path, with the conversation id as a
 * path placeholder and its settings coming from a configuration input port. One static definition
 * combines the parameters class, the shared configure step and an execute step built from the
 * method and path template.
 */
package com.bratavan.nodes.openai.v1.operation.updateconversation;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class UpdateConversationNodeFactory extends DefaultNodeFactory {

    /**
     * Created once and shared by every factory instance. The {conversation_id} placeholder uses
     * the name that getPathParams supplies.
     */
    private final static DefaultNode NODE = DefaultNode.create()
        .name("Update Conversation")
        .icon("../../node.png")
        .shortDescription("Update a conversation")
        .fullDescription("""
            Update a conversation's metadata with the given ID.
            """)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output","Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(UpdateConversationNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("POST", "/conversations/{conversation_id}"))
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("updateConversation", "POST /conversations/{conversation_id}");

    /**
     * Hands the shared node definition to DefaultNodeFactory.
     */
    public UpdateConversationNodeFactory() {
        super(NODE);
    }
}
