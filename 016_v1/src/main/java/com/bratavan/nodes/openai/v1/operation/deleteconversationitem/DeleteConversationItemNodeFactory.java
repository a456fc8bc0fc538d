/*
 * Declares the KNIME node that sends an HTTP DELETE to
 * /conversations/{conversation_id}/items/{item_id}. It takes a configuration port in and emits a
 * result table plus the configuration type out. The static descriptor is handed to the framework
 * by the constructor, and the two IDs and the result format come from
 * DeleteConversationItemNodeParameters.
 */
package com.bratavan.nodes.openai.v1.operation.deleteconversationitem;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node Factory for the node "Delete Conversation Item" (deleteConversationItem).
 */
@SuppressWarnings("restriction")
public class DeleteConversationItemNodeFactory
    extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The two placeholders
     * must match the names conversation_id and item_id used in getPathParams, in any order.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Delete Conversation Item")
        .icon("../../node.png")
        .shortDescription("Delete an item")
        .fullDescription("""
            Delete an item from a conversation with the given IDs.
            """)
        .ports(ports -> ports //
        .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
        .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE) //
            )
        .model(model -> model //
            .parametersClass(DeleteConversationItemNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("DELETE", "/conversations/{conversation_id}/items/{item_id}")))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("deleteConversationItem", "DELETE /conversations/{conversation_id}/items/{item_id}");

    /**
     * Constructor for DeleteConversationItemNodeFactory.
     */
    public DeleteConversationItemNodeFactory() {
        // Only forwards NODE, so changes to the node go in that constant.
        super(NODE);
    }

}
