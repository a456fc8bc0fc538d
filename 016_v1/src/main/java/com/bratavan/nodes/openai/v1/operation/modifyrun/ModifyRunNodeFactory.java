/*
 * Registers the Modify Run node through one static DefaultNode description, whose model reads
 * ModifyRunNodeParameters, configures via HttpRequestNodeModel::configure and executes a POST
 * against the run path template.
 */
package com.bratavan.nodes.openai.v1.operation.modifyrun;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ModifyRunNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance; the {thread_id} and
     * {run_id} placeholders in the path are the names that ModifyRunNodeParameters.getPathParams
     * supplies.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Modify Run")
            .icon("../../node.png")
        .shortDescription("Modify run")
        .fullDescription("Modifies a run.\n")
        .ports(ports -> ports
            .addInputPort(
            "Configuration Input",
            "Configuration data.",
                ConfigPortObject.TYPE
            )
        .addOutputTable(
            "Result",
            "Result of the request depending on the selected <b>Result Format</b>."
        )
            .addOutputPort(
            "Configuration Output",
            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE
            ))
            .model(model -> model
                .parametersClass(ModifyRunNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel.buildExecute("POST", "/threads/{thread_id}/runs/{run_id}")))
            .nodeType(NodeFactory.NodeType.Other)
        .keywords("modifyRun", "POST /threads/{thread_id}/runs/{run_id}");

    /**
     * Passes the shared NODE description up; the factory adds no state of its own.
     */
    public ModifyRunNodeFactory() {
        super(NODE);
    }
}
