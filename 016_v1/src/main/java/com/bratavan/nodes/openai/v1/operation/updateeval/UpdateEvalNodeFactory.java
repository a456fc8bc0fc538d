/*
 * Defines the Update Eval node declaratively. The node takes one configuration input and produces
 * a result table plus a configuration passthrough output. Its settings come from
 * UpdateEvalNodeParameters. Configuration is delegated to HttpRequestNodeModel.configure, and
 * execution to a handler that HttpRequestNodeModel.buildExecute builds for a POST to the
 * /evals/{eval_id} template.
 */
package com.bratavan.nodes.openai.v1.operation.updateeval;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class UpdateEvalNodeFactory extends DefaultNodeFactory {

    private static final DefaultNode NODE = DefaultNode.create()
        .name("Update Eval")
        .icon("../../node.png")
        .shortDescription("Update an eval")
        .fullDescription("Update certain properties of an evaluation.\n")
        .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(model -> model.parametersClass(UpdateEvalNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("POST", "/evals/{eval_id}"))
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("updateEval", "POST /evals/{eval_id}");

    /**
     * The framework creates the factory through this no-argument constructor, and every instance
     * hands the same static NODE definition to the superclass.
     */
    public UpdateEvalNodeFactory() {
        super(NODE);
    }
}
