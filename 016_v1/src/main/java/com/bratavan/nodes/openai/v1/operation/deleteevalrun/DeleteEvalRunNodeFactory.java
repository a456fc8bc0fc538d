/*
 * Declares the Delete Eval Run node through one static description. The description wires a
 * configuration input to a result table and a configuration output. Configuration and execution go
 * to HttpRequestNodeModel with DELETE on /evals/{eval_id}/runs/{run_id}, and
 * DeleteEvalRunNodeParameters supplies both placeholders as path parameters.
 */
package com.bratavan.nodes.openai.v1.operation.deleteevalrun;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public class DeleteEvalRunNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. Both placeholders in
     * the execute template, {eval_id} and {run_id}, must carry the same names as the Params from
     * the parameters class. The keywords repeat the operation name and the HTTP line so search can
     * find the node.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Delete Eval Run") //
            .icon("../../node.png") //
            .shortDescription("Delete eval run") //
            .fullDescription("Delete an eval run.\n") //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(DeleteEvalRunNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel.buildExecute("DELETE", "/evals/{eval_id}/runs/{run_id}"))) //
            .nodeType(org.knime.core.node.NodeFactory.NodeType.Other) //
            .keywords("deleteEvalRun", "DELETE /evals/{eval_id}/runs/{run_id}");

    public DeleteEvalRunNodeFactory() {
        super(NODE);
    }
}
