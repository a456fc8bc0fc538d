/*
 * Declares the Create Message node: a configuration input, a result table, and the same
 * configuration passed through as a second output, with settings held in
 * CreateMessageNodeParameters. HttpRequestNodeModel.configure handles configuration, and execution
 * is a function built for a POST to /threads/{thread_id}/messages.
 */
package com.bratavan.nodes.openai.v1.operation.createmessage;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CreateMessageNodeFactory extends DefaultNodeFactory {

    private static final DefaultNode NODE = DefaultNode.create()
        .name("Create Message")
        .icon("../../node.png")
        .shortDescription("Create message")
        .fullDescription("Create a message.\n")
        .ports(builder -> { // add input and output ports
            builder
                .addInputPort("Configuration Input", "Configuration data.",
                    ConfigPortObject.TYPE)
                .addOutputTable("Result",
                    "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE);
        })
        .model(builder -> { // configure parameters, configure and execute steps
            // The method and path are fixed here, so the only part of the request address that
            // varies is the thread id supplied by the parameters class.
            builder
                .parametersClass(CreateMessageNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel
                    .buildExecute("POST", "/threads/{thread_id}/messages"));
        })
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("createMessage", "POST /threads/{thread_id}/messages");

    /**
     * All instances share the single static NODE description built above; the no-argument
     * constructor just hands it to the base factory.
     */
    public CreateMessageNodeFactory() {
        super(NODE);
    }

}
