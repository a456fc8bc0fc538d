/*
 * Defines a KNIME node that sends a PUT request to the schedule route. It takes configuration from
 * its input port and outputs a result table plus the same configuration for chaining. Dialog
 * settings come from UpdateScheduleNodeParameters, which defines the method, path, body and result
 * mapping. Configure and execute are delegated to the shared HttpRequestNodeModel methods.
 */
package com.bratavan.nodes.runner.operation.updateschedule;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class UpdateScheduleNodeFactory extends DefaultNodeFactory {
    public UpdateScheduleNodeFactory(){
        // NODE is declared below this constructor, but static initialization finishes when the
        // class loads, before any constructor runs, so the field is already set here.
        super(NODE);
    }

    /**
     * Port order matters: one config input, then the result table at output index 0 and the config
     * passthrough at index 1. Reordering the calls changes the port indices. The keywords let
     * search find the node by operation id and by route.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Update Schedule")
            .icon("../../node.png")
            .shortDescription("Update a schedule.")
            .fullDescription("\n")
            .sinceVersion(5, 9, 0)
            .ports(p -> p
                    .addInputPort("Configuration Input",
									"Configuration data.",
									ConfigPortObject.TYPE)
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output",
									"Configuration data (this is the same as the input port; it is provided as"
									+ " passthrough for sequentially chaining nodes to declutter your workflow connections).",
									ConfigPortObject.TYPE))
            .model(m -> m
                    .parametersClass(UpdateScheduleNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("UpdateSchedule","PUT /schedule/{id}");
}
