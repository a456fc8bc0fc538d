/*
 * Registers a node that sends a GET request to the conversation items endpoint, described once as
 * a DefaultNode. The node reads a configuration port and writes a result table. It also hands the
 * same configuration on through a second output, so request nodes can be chained. Settings come
 * from ListConversationItemsNodeParameters, and configure and execute are delegated to the shared
 * HttpRequestNodeModel helpers.
 */
package com.bratavan.nodes.openai.v1.operation.listconversationitems;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ListConversationItemsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The path template's
     * {conversation_id} placeholder has the same name as the path parameter the parameters class
     * supplies.
     */
    private static final DefaultNode NODE = DefaultNode
            .create()
            .name("List Conversation Items")
            .icon("../../node.png")
            .shortDescription("List items")
            .fullDescription("""
                List all items for a conversation with the given ID.
                """.stripIndent())
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            )
            .model(model -> model.parametersClass(ListConversationItemsNodeParameters.class)
                        .configure(HttpRequestNodeModel::configure)
                        .execute(HttpRequestNodeModel.buildExecute("GET", "/conversations/{conversation_id}/items"))
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("listConversationItems", "GET /conversations/{conversation_id}/items");

    public ListConversationItemsNodeFactory() {
        super(NODE);
    }
}
