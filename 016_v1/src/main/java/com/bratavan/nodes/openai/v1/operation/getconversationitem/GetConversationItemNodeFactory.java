/*
 * Declares the node that fetches one conversation item over HTTP. One shared DefaultNode
 * definition wires a configuration input port, a result table and a pass-through configuration
 * output, and takes its settings from GetConversationItemNodeParameters. It hands configure and
 * execute to HttpRequestNodeModel, with a GET on the conversation item path.
 */
package com.bratavan.nodes.openai.v1.operation.getconversationitem;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class GetConversationItemNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class is initialized and shared by every factory instance. The
     * placeholders in the path template use the names conversation_id and item_id, which are the
     * same names GetConversationItemNodeParameters returns from getPathParams, so change both
     * sides together.
     */
    private static final DefaultNode NODE = DefaultNode.create()//
            .name("Get Conversation Item") //
            .icon("../../node.png") //
            .shortDescription("Retrieve an item") //
            .fullDescription("""
                Get a single item from a conversation with the given IDs.
                """) //
            .ports(p -> p //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough"
                                    + " for sequentially chaining nodes to declutter your workflow connections).", //
                            ConfigPortObject.TYPE)) //
            .model(m -> m //
                    .parametersClass(GetConversationItemNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel.buildExecute("GET", "/conversations/{conversation_id}/items/{item_id}"))) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("getConversationItem", "GET /conversations/{conversation_id}/items/{item_id}");

    public GetConversationItemNodeFactory() {
        super(NODE);
    }

}
