/*
 * Declares the Create Eval node as one static definition that the default factory base receives.
 * It wires a configuration input to a result table and a configuration passthrough output. It
 * binds the settings to CreateEvalNodeParameters and hands configure and execute to the shared
 * HttpRequestNodeModel helpers, with execute built for a POST to /evals. The body, its checks and
 * the shape of the result table are all set in the parameters class, not here.
 */
package com.bratavan.nodes.openai.v1.operation.createeval;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the node factory for the "Create Eval" node.
 */
public class CreateEvalNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and passed to every factory instance. The ports are declared
     * in order: configuration in, then the result table, then configuration out.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Create Eval")
        .icon("../../node.png")
        .shortDescription("Create eval")
        .fullDescription("""
            			Create the structure of an evaluation that can be used to test a model's performance.
            An evaluation is a set of testing criteria and the config for a data source, which dictates the schema of the data used in the evaluation. After creating an evaluation, you can run it on different models and model parameters. We support several types of graders and datasources.
            For more information, see the <a href="https://platform.openai.com/docs/guides/evals">Evals guide</a>.
            """)
        .ports(ports -> ports
            .addInputPort("Configuration Input",
                "Configuration data.",
                ConfigPortObject.TYPE)
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(
            model -> model
                .parametersClass(CreateEvalNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel.buildExecute("POST", "/evals")))
        .nodeType(NodeFactory.NodeType.Other)
            .keywords("createEval", "POST /evals");

    /**
     * Default constructor for the node factory.
     */
    public CreateEvalNodeFactory() {
        // Passing the prebuilt definition to the base factory is how the name, ports and model
        // bindings reach the framework.
        super(NODE);
    }

}
