/*
 * Declares a KNIME node that lists the runs of one evaluation with a GET request. It takes a
 * configuration port and returns a result table plus the same configuration again, so nodes can be
 * chained. Configure and execute are handed to HttpRequestNodeModel, which uses the settings in
 * GetEvalRunsNodeParameters.
 */
package com.bratavan.nodes.openai.v1.operation.getevalruns;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class GetEvalRunsNodeFactory extends DefaultNodeFactory {
    
    /**
     * Built once when the class loads and shared by every factory instance; the constructor passes
     * this same description to the superclass.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Eval Runs")
        .icon("../../node.png")
        .shortDescription("Get eval runs")
        .fullDescription("Get a list of runs for an evaluation.\n")
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(GetEvalRunsNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("GET", "/evals/{eval_id}/runs"))
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("getEvalRuns", "GET /evals/{eval_id}/runs");
    
    public GetEvalRunsNodeFactory() {
        super(NODE);
    }
    
}
