/*
 * Declares a KNIME node that retrieves one message of a thread with a GET request. It takes a
 * configuration port and returns a result table plus the unchanged configuration for chaining.
 * Configure and execute are handed to HttpRequestNodeModel, which uses GetMessageNodeParameters.
 */
package com.bratavan.nodes.openai.v1.operation.getmessage;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class GetMessageNodeFactory extends DefaultNodeFactory {
    
    /**
     * Created once and shared by every factory instance through the constructor.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Message")
        .icon("../../node.png")
        .shortDescription("Retrieve message")
        .fullDescription("Retrieve a message.\n")
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(GetMessageNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("GET", "/threads/{thread_id}/messages/{message_id}"))
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("getMessage", "GET /threads/{thread_id}/messages/{message_id}");
    
    public GetMessageNodeFactory() {
        super(NODE);
    }
    
}
