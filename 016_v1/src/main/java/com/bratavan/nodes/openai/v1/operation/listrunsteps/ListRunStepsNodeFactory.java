/*
 * Defines a KNIME node that sends a GET request listing the steps of one run of a thread. All
 * settings live in one static node definition that links ListRunStepsNodeParameters to the shared
 * HttpRequestNodeModel. Configure is delegated to that model, and execute is built from the method
 * plus a path template. The template's {thread_id} and {run_id} placeholders correspond to the
 * path parameters the parameters class supplies. The configuration object arrives on the input
 * port and is passed through unchanged on the second output, so nodes can be chained.
 */
package com.bratavan.nodes.openai.v1.operation.listrunsteps;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ListRunStepsNodeFactory extends DefaultNodeFactory {

    private static final DefaultNode NODE = //
        DefaultNode.create() //
            .name("List Run Steps") //
            .icon("../../node.png") //
            .shortDescription("List run steps") //
            .fullDescription("Returns a list of run steps belonging to a run.\n") //
            .ports(p -> p.addInputPort("Configuration Input", //
                "Configuration data.", //
                ConfigPortObject.TYPE) //
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                .addOutputPort("Configuration Output", //
                    "Configuration data (this is the same as the input port; " //
                        + "it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                    ConfigPortObject.TYPE) //
            ) //
            .model(m -> m.parametersClass(ListRunStepsNodeParameters.class) //
                .configure(HttpRequestNodeModel::configure) //
                .execute(HttpRequestNodeModel.buildExecute("GET", "/threads/{thread_id}/runs/{run_id}/steps"))) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords(new String[]{ //
                "listRunSteps", //
                "GET /threads/{thread_id}/runs/{run_id}/steps"});

    /**
     * Each factory instance wraps the same static definition, so instances carry no state of their
     * own.
     */
    public ListRunStepsNodeFactory() {
        super(NODE);
    }
}
