/*
 * Defines the List Chat Completions node: one configuration input, a result table and a
 * configuration output, with settings from ListChatCompletionsNodeParameters. Its configure step
 * is HttpRequestNodeModel.configure, and its execute step is built by
 * HttpRequestNodeModel.buildExecute for GET on /chat/completions.
 */
package com.bratavan.nodes.openai.v1.operation.listchatcompletions;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the operation/list chat completions node.
 */
public class ListChatCompletionsNodeFactory extends DefaultNodeFactory {

    /**
     * Created once when the class loads and shared by all instances. The route passed to
     * buildExecute and the second keyword name the same GET /chat/completions endpoint, so both
     * need changing together.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("List Chat Completions")
        .icon("../../node.png")
        .shortDescription("List Chat Completions")
        .fullDescription("""
            \t\t\tList stored Chat Completions. Only Chat Completions that have been stored
            with the <tt>store</tt> parameter set to <tt>true</tt> will be returned.
            """)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.",
                ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; " +
                    "it is provided as passthrough for sequentially chaining nodes to declutter your workflow " +
                    "connections).",
                ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(ListChatCompletionsNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("GET", "/chat/completions"))
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("listChatCompletions", "GET /chat/completions")
    ;

    /**
     * Constructor for the node factory.
     */
    public ListChatCompletionsNodeFactory() {
        // Passes the shared definition to DefaultNodeFactory; the constructor keeps no state of
        // its own.
        super(NODE);
    }
}
