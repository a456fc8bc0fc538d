/*
 * Declares a KNIME node that sends a POST request to the conversation items endpoint, using the
 * declarative DefaultNode builder for its metadata, ports and model. The node takes one
 * configuration input port and emits a result table plus the same configuration object on a second
 * output, so several request nodes can be chained. Configuration is delegated to
 * HttpRequestNodeModel::configure, and execution is delegated to a function built from the HTTP
 * method and the path template. The values for the request come from
 * CreateConversationItemsNodeParameters.
 */
package com.bratavan.nodes.openai.v1.operation.createconversationitems;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * OpenAI: Create Conversation Items
 */
@SuppressWarnings("restriction")
public class CreateConversationItemsNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every factory instance; the keywords repeat
     * the operation name and the method plus path so that node search finds either form.
     */
    private static final DefaultNode NODE = DefaultNode.create()

        .name("Create Conversation Items")
        .icon("../../node.png")
        .shortDescription("Create items")
        .fullDescription("""
            Create items in a conversation with the given ID.
            """)

        .ports(ports -> ports
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            )

        .model(model -> model
            .parametersClass(CreateConversationItemsNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("POST", "/conversations/{conversation_id}/items"))
        )

        .nodeType(NodeFactory.NodeType.Other)
        .keywords("createConversationItems", "POST /conversations/{conversation_id}/items");

    /**
     * Hands the shared NODE definition to DefaultNodeFactory, which derives the node's
     * description, ports and model from it.
     */
    public CreateConversationItemsNodeFactory() {
        super(NODE);
    }
}
