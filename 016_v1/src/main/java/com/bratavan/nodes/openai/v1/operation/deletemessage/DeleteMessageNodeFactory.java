/*
 * Registers the Delete Message node by building one shared DefaultNode description and passing it
 * to DefaultNodeFactory. Its settings come from DeleteMessageNodeParameters, and configure and
 * execute are delegated to HttpRequestNodeModel.
 */
package com.bratavan.nodes.openai.v1.operation.deletemessage;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class DeleteMessageNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load and shared by all instances. The execute step gets DELETE and a
     * template with two placeholders, thread_id and message_id, whose names match the path
     * parameters the parameters class returns. The configuration port appears on both sides so
     * nodes can be chained in sequence.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Delete Message")
        .icon("../../node.png")
        .shortDescription("Delete message")
        .fullDescription("Deletes a message.\n")
        .ports(ports -> ports
            .addInputPort(
                "Configuration Input",
                "Configuration data.",
                ConfigPortObject.TYPE)
            .addOutputTable(
                "Result",
                "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort(
                "Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(DeleteMessageNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("DELETE", "/threads/{thread_id}/messages/{message_id}"))
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("deleteMessage", "DELETE /threads/{thread_id}/messages/{message_id}");

    /**
     * Reuses the single static NODE, so every instance describes the same node.
     */
    public DeleteMessageNodeFactory() {
        super(NODE);
    }

}
