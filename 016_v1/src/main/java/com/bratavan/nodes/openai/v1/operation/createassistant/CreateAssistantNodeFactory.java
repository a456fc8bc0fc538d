/*
 * Registers the Create Assistant node from one static definition with a configuration input, a
 * result table output and a configuration passthrough output. Settings come from
 * CreateAssistantNodeParameters, configuration goes to HttpRequestNodeModel::configure, and
 * execution goes to an executor built for POST on /assistants, a path that has no placeholders.
 */
package com.bratavan.nodes.openai.v1.operation.createassistant;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CreateAssistantNodeFactory extends DefaultNodeFactory {

    private static final DefaultNode NODE = DefaultNode.create()
        .name("Create Assistant")
        .icon("../../node.png")
        .shortDescription("Create assistant")
        .fullDescription("""
            Create an assistant with a model and instructions.
            """)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.",
                ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(CreateAssistantNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("POST","/assistants"))
        )
        .nodeType(NodeType.Other)
        .keywords("createAssistant", "POST /assistants");


    /**
     * Hands the shared definition, built when the class loads, to DefaultNodeFactory, so every
     * instance registers the same node.
     */
    public CreateAssistantNodeFactory() {
        super(NODE);
    }
}
