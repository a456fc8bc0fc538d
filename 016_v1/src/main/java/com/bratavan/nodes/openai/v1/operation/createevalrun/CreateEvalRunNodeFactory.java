/*
 * Declares the Create Eval Run node as one static definition handed to the default factory base.
 * Its ports match the Create Eval node: configuration in, a result table, and configuration passed
 * through. Execute is bound to a POST on a path with an {eval_id} placeholder. The value for that
 * placeholder comes from the parameters class.
 */
package com.bratavan.nodes.openai.v1.operation.createevalrun;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the node factory for the "Create Eval Run" node.
 */
public class CreateEvalRunNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load. The path template here and the name returned by getPathParams
     * must agree on eval_id.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Create Eval Run")
        .icon("../../node.png")
        .shortDescription("Create eval run")
        .fullDescription("""
            Kicks off a new run for a given evaluation, specifying the data source, and what model configuration to use to test. The datasource will be validated against the schema specified in the config of the evaluation.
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
                .parametersClass(CreateEvalRunNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel.buildExecute("POST", "/evals/{eval_id}/runs")))
        .nodeType(NodeFactory.NodeType.Other)
            .keywords("createEvalRun", "POST /evals/{eval_id}/runs");

    /**
     * Default constructor for the node factory.
     */
    public CreateEvalRunNodeFactory() {
        // The base factory reads everything about the node from this shared definition.
        super(NODE);
    }

}
