/*
 * Registers a KNIME node that sends a GET request to /chat/completions/{completion_id} to fetch
 * one stored chat completion. The configuration port passes through unchanged beside the result
 * table. Settings come from GetChatCompletionNodeParameters, and configure and execute are
 * delegated to the shared HttpRequestNodeModel.
 */
package com.bratavan.nodes.openai.v1.operation.getchatcompletion;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Get Chat Completion" node.
 */
@SuppressWarnings("restriction")
public class GetChatCompletionNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by all instances. The {completion_id} placeholder
     * matches the path parameter name that GetChatCompletionNodeParameters.getPathParams supplies,
     * and the keywords repeat the method and path for search.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Get Chat Completion") //
        .icon("../../node.png") //
        .shortDescription("Get chat completion") //
        .fullDescription("""
			Get a stored chat completion. Only Chat Completions that have been created
with the <tt>store</tt> parameter set to <tt>true</tt> will be returned.
""") //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(GetChatCompletionNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel.buildExecute("GET", "/chat/completions/{completion_id}")) //
        ) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("getChatCompletion", "GET /chat/completions/{completion_id}") //
    ;

    /**
     * Hands the shared static node definition to DefaultNodeFactory; nothing is built per
     * instance.
     */
    public GetChatCompletionNodeFactory() {
		super(NODE);
    }
}
