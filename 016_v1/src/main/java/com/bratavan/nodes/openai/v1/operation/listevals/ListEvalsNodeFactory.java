/*
 * Defines a KNIME node that lists evals by sending a GET request to /evals. One static node
 * definition sets up the ports, names ListEvalsNodeParameters as the source of query settings, and
 * plugs in the shared HTTP request model's configure step and an execute step fixed to that method
 * and path.
 */
package com.bratavan.nodes.openai.v1.operation.listevals;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public class ListEvalsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The configuration port
     * appears on both the input and output side so nodes can be chained one after another.
     */
    private static final DefaultNode NODE = DefaultNode.create()

            .name("List Evals")
            .icon("../../node.png")
            .shortDescription("List evals")
            .fullDescription("List evaluations for a project.\n")

            .ports(ports ->
                    ports
                            .addInputPort("Configuration Input", "Configuration data.", com.bratavan.nodes.openai.v1.port.ConfigPortObject.TYPE)
                            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",com.bratavan.nodes.openai.v1.port.ConfigPortObject.TYPE)
            )

            .model(model ->
                    model
                            .parametersClass(ListEvalsNodeParameters.class)
                            .configure(HttpRequestNodeModel::configure)
                            .execute(HttpRequestNodeModel.buildExecute("GET", "/evals"))
            )

            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[]{
                    "listEvals",
                    "GET /evals"
            });


    /**
     * Hands the shared static definition to DefaultNodeFactory, so no per-instance setup happens
     * here.
     */
    public ListEvalsNodeFactory() {
        super(NODE);
    }
}
