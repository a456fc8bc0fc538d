/*
 * Declares the KNIME node that fetches organization costs: it reads a configuration port, emits a
 * result table and passes the configuration through on a second output port. Settings come from
 * UsageCostsNodeParameters, while the shared HttpRequestNodeModel configures the node and runs a
 * GET on /organization/costs.
 */
package com.bratavan.nodes.openai.v1.operation.usagecosts;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class UsageCostsNodeFactory extends DefaultNodeFactory {

    private static final DefaultNode NODE =
            DefaultNode.create().name("Usage Costs") //
                    .icon("../../node.png") //
                    .shortDescription("Costs")
                    .fullDescription("Get costs details for the organization.\n")
                    .ports(ports -> {
                        // Ports are indexed in the order they are added: configuration input
                        // first, then the result table, then the passthrough configuration output.
                        ports //
                                .addInputPort( //
                                        "Configuration Input", //
                                        "Configuration data.", //
                                        ConfigPortObject.TYPE //
                                ) //
                                .addOutputTable(
                                        "Result", //
                                        "Result of the request depending on the selected <b>Result Format</b>." //
                                ) //
                                .addOutputPort( //
                                        "Configuration Output", //
                                        "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                                        ConfigPortObject.TYPE //
                                );
                    }) //
                    .model(model -> {
                        // The parameters class supplies the query parameters and response mapper,
                        // and buildExecute fixes the HTTP method and path for this node.
                        model.parametersClass(UsageCostsNodeParameters.class) //
                                .configure(HttpRequestNodeModel::configure) //
                                .execute(HttpRequestNodeModel.buildExecute("GET", "/organization/costs"));
                    }) //
                    .nodeType(NodeFactory.NodeType.Other) //
                    .keywords(new String[]{"usage-costs", "GET /organization/costs"});

    public UsageCostsNodeFactory() {
        // Passes the static description to DefaultNodeFactory, so every factory instance shares
        // the one NODE built when the class loads.
        super(NODE);
    }

}
