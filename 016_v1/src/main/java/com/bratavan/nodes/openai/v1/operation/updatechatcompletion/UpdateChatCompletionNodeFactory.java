/*
 * Defines a KNIME node that sends a POST to the chat completion path, with the completion id as a
 * path placeholder and its connection settings arriving on a configuration input port. One static
 * definition ties together the dialog settings class, the shared HTTP configure step and an
 * execute step built from the method and path template. The constructor hands that definition to
 * the framework.
 */
package com.bratavan.nodes.openai.v1.operation.updatechatcompletion;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class UpdateChatCompletionNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The {completion_id}
     * placeholder in the path and keywords is the same name the parameters class returns from
     * getPathParams.
     */
    private final static DefaultNode NODE = DefaultNode.create()
        .name("Update Chat Completion")
        .icon("../../node.png")
        .shortDescription("Update chat completion")
        .fullDescription("""
            \t\t\tModify a stored chat completion. Only Chat Completions that have been
            created with the <tt>store</tt> parameter set to <tt>true</tt> can be modified. Currently,
            the only supported modification is to update the <tt>metadata</tt> field.
            """)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output","Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(UpdateChatCompletionNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("POST", "/chat/completions/{completion_id}"))
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("updateChatCompletion", "POST /chat/completions/{completion_id}");

    /**
     * Passes the prebuilt node definition to DefaultNodeFactory, so each instance does no setup of
     * its own.
     */
    public UpdateChatCompletionNodeFactory() {
        super(NODE);
    }
}
