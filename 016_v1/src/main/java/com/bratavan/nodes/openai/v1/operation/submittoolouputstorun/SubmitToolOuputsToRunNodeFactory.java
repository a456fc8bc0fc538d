/*
 * Describes one node that sends a POST request to the thread-run tool-output submission path. It
 * wires in its settings class, configure step and execute step through a single static DefaultNode
 * description, and the public constructor hands that description to DefaultNodeFactory. The node
 * takes configuration data in, returns a result table, and passes the configuration out again so
 * nodes can be chained.
 */
package com.bratavan.nodes.openai.v1.operation.submittoolouputstorun;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class SubmitToolOuputsToRunNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The {thread_id} and
     * {run_id} placeholders in the path template use the same names that
     * SubmitToolOuputsToRunNodeParameters returns from getPathParams. The ports are declared in
     * this order: configuration input, result table, configuration output.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Submit Tool Ouputs to Run") //
        .icon("../../node.png") //
        .shortDescription("Submit tool outputs to run") //
        .fullDescription("""
                When a run has the <tt>status: &quot;requires_action&quot;</tt> and <tt>required_action.type</tt> is <tt>submit_tool_outputs</tt>, this endpoint can be used to submit the outputs from the tool calls once they're all completed. All outputs must be submitted in a single request.
                """) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", //
                "Configuration data.", //
                ConfigPortObject.TYPE) //
            .addOutputTable("Result", //
                "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", //
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(SubmitToolOuputsToRunNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel.buildExecute("POST", "/threads/{thread_id}/runs/{run_id}/submit_tool_outputs"))) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords( //
            "submitToolOuputsToRun", //
            "POST /threads/{thread_id}/runs/{run_id}/submit_tool_outputs" //
        );

    /**
     * No-argument constructor that only passes the shared NODE description to the superclass.
     */
    public SubmitToolOuputsToRunNodeFactory() {
        super(NODE);
    }
}
