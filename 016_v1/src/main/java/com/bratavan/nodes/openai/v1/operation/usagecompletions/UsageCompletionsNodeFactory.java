/*
 * Defines a node that sends a GET request to the organization's completions usage endpoint. It
 * takes one configuration port in and gives out a result table plus the same configuration. The
 * static NODE definition plugs the parameters class into the shared HTTP model, which does the
 * work through its configure step and an execute function built from the method and path. The
 * factory itself only passes NODE to its superclass.
 */
package com.bratavan.nodes.openai.v1.operation.usagecompletions;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class UsageCompletionsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance, so each node made here
     * has the same ports, parameters, request method and path.
     */
    private static final DefaultNode NODE = //
        DefaultNode //
            .create() //
            .name("Usage Completions") //
            .icon("../../node.png") //
            .shortDescription("Completions") //
            .fullDescription("Get completions usage details for the organization.\n") //
            .ports(p -> p
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort(
                    "Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as "
                        + "passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE)) //
            .model(m -> m //
                .parametersClass(UsageCompletionsNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel.buildExecute("GET", "/organization/usage/completions"))) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("usage-completions", "GET /organization/usage/completions");

    public UsageCompletionsNodeFactory() {

        super(NODE);
    }

}
