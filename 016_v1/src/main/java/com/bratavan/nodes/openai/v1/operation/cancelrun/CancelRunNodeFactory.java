/*
 * Registers a node that cancels a run by sending a POST to the run-cancel endpoint. It declares
 * one configuration input, a result table and a pass-through configuration output, and hands both
 * configure and execute to the shared HTTP request model, with the settings held by
 * CancelRunNodeParameters.
 */
package com.bratavan.nodes.openai.v1.operation.cancelrun;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CancelRunNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads. The path template's {thread_id} and {run_id} placeholders
     * must match the names that CancelRunNodeParameters.getPathParams supplies, or the values
     * cannot be substituted.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Cancel Run")
        .icon("../../node.png")
        .shortDescription("Cancel a run")
        .fullDescription("Cancels a run that is <tt>in_progress</tt>.\n")
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided " //
                    + "as passthrough for sequentially chaining nodes to declutter " //
                    + "your workflow connections).",
                ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(CancelRunNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel.buildExecute("POST", "/threads/{thread_id}/runs/{run_id}/cancel"))) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("cancelRun", "POST /threads/{thread_id}/runs/{run_id}/cancel");

    public CancelRunNodeFactory() {
        super(NODE);
    }
}
