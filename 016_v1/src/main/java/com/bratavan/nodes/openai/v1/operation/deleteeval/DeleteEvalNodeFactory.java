/*
 * Declares the Delete Eval node through one static description. The description wires a
 * configuration input to a result table and a configuration output. Configuration and execution go
 * to HttpRequestNodeModel with the DELETE method and the /evals/{eval_id} path template, and
 * DeleteEvalNodeParameters fills that placeholder from its path parameters.
 */
package com.bratavan.nodes.openai.v1.operation.deleteeval;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public class DeleteEvalNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and handed to every factory instance. The {eval_id}
     * placeholder in the execute template must carry the same name as the Param that the
     * parameters class returns. The keywords let search find the node by its operation name or by
     * its HTTP line.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Delete Eval") //
            .icon("../../node.png") //
            .shortDescription("Delete an eval") //
            .fullDescription("Delete an evaluation.\n") //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(DeleteEvalNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel.buildExecute("DELETE", "/evals/{eval_id}"))) //
            .nodeType(org.knime.core.node.NodeFactory.NodeType.Other) //
            .keywords("deleteEval", "DELETE /evals/{eval_id}");

    public DeleteEvalNodeFactory() {
        super(NODE);
    }
}
