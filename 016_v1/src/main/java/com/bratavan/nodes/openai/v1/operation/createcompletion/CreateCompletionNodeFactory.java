/*
 * Defines a node that sends an HTTP POST to the "/completions" path, using the shared configure
 * and execute steps from HttpRequestNodeModel and the body and result settings in
 * CreateCompletionNodeParameters. It takes a configuration port in and gives out a result table
 * and a configuration port, which lets several request nodes be chained one after another.
 */
package com.bratavan.nodes.openai.v1.operation.createcompletion;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CreateCompletionNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The parametersClass
     * named here decides what body is sent and how the response becomes the Result table.
     * buildExecute fixes the method and path for this node.
     */
    private static final DefaultNode NODE = DefaultNode
            .create()
            .name("Create Completion")
            .icon("../../node.png")
            .shortDescription("Create completion")
            .fullDescription("""
                    Creates a completion for the provided prompt and parameters.
                    """)
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model //
                    .parametersClass(CreateCompletionNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("POST", "/completions")))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[] { "createCompletion", "POST /completions" });

    /**
     * Only passes the prebuilt NODE to DefaultNodeFactory and adds no state of its own.
     */
    public CreateCompletionNodeFactory() {
        super(NODE);
    }

}
