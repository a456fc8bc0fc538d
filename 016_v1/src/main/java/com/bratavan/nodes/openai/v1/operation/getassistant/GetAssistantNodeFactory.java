/*
 * Defines a node that retrieves a single assistant with a GET request to the assistant path
 * template. It takes a configuration port in and produces a result table plus the same
 * configuration as a pass-through output. Configuration checks and request execution are delegated
 * to HttpRequestNodeModel, and the settings come from GetAssistantNodeParameters.
 */
package com.bratavan.nodes.openai.v1.operation.getassistant;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class GetAssistantNodeFactory extends DefaultNodeFactory {
    
    /**
     * Built once per class load and shared by every factory instance; the "{assistant_id}"
     * placeholder in the execute path must match the path parameter name that
     * GetAssistantNodeParameters returns.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Assistant")
            .icon("../../node.png")
            .shortDescription("Retrieve assistant")
            .fullDescription("Retrieves an assistant.\n")
            .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(GetAssistantNodeParameters.class)
    .configure(HttpRequestNodeModel::configure)
    .execute(HttpRequestNodeModel.buildExecute("GET", "/assistants/{assistant_id}")))
            .nodeType(NodeType.Other)
            .keywords("getAssistant", "GET /assistants/{assistant_id}");

    /**
     * Hands the shared static node definition to the framework instead of building a new one per
     * instance.
     */
    public GetAssistantNodeFactory() {
        super(NODE);
    }
    
}
