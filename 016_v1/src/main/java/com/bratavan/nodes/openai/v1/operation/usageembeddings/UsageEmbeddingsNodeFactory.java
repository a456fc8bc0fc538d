/*
 * Declares the node that fetches embeddings usage details for an organization by sending a GET to
 * /organization/usage/embeddings. It takes a configuration port object in and puts out a result
 * table plus the same configuration object, so nodes can be chained. Settings come from
 * UsageEmbeddingsNodeParameters, and configure and execute are handed to HttpRequestNodeModel.
 */
package com.bratavan.nodes.openai.v1.operation.usageembeddings;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class UsageEmbeddingsNodeFactory extends DefaultNodeFactory {

    /**
     * The description is built once, when the class loads, and every factory instance shares it.
     * The keywords let users find the node by operation name or by HTTP route.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Usage Embeddings")
            .icon("../../node.png")
            .shortDescription("Embeddings")
            .fullDescription("Get embeddings usage details for the organization.\n")
            .ports(
                ports -> ports
                        .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                        .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                        .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            )
            .model(model -> model
                    .parametersClass(UsageEmbeddingsNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("GET", "/organization/usage/embeddings"))
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[] { "usage-embeddings", "GET /organization/usage/embeddings" });

    public UsageEmbeddingsNodeFactory() {
        super(NODE);
    }
}
