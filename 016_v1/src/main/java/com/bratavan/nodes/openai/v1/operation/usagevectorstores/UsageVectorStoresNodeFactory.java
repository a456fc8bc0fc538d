/*
 * Declares a node that sends a GET request to /organization/usage/vector_stores. The node's
 * settings come from UsageVectorStoresNodeParameters. Configuration and execution are handed to
 * HttpRequestNodeModel. The configuration port is passed through so that nodes can be chained.
 */
package com.bratavan.nodes.openai.v1.operation.usagevectorstores;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class UsageVectorStoresNodeFactory extends DefaultNodeFactory {

    /**
     * The definition is built once when the class loads. Port order is the configuration input,
     * then the result table, then the configuration output. Execute is bound to the HTTP method
     * and path here, so the parameters class only supplies the query and the response mapping.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Usage Vector Stores") //
            .icon("../../node.png") //
            .shortDescription("Vector stores") //
            .fullDescription("Get vector stores usage details for the organization.\n") //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            ) //
            .model(model -> model //
                    .parametersClass(UsageVectorStoresNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel.buildExecute("GET", "/organization/usage/vector_stores")) //
            ) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("usage-vector-stores", "GET /organization/usage/vector_stores");

    /**
     * Every factory instance hands the same static NODE to the superclass, so all instances share
     * one definition.
     */
    public UsageVectorStoresNodeFactory() {
        super(NODE);
    }

}
