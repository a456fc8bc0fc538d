/*
 * Declares a KNIME node that sends a POST request to the embeddings endpoint, using the
 * declarative DefaultNode builder. The node takes a configuration port, outputs a result table and
 * passes the configuration through on a second port for chaining. Configure and execute are
 * delegated to HttpRequestNodeModel, with the request values coming from
 * CreateEmbeddingNodeParameters.
 */
package com.bratavan.nodes.openai.v1.operation.createembedding;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * OpenAI: Create Embedding
 */
@SuppressWarnings("restriction")
public class CreateEmbeddingNodeFactory extends DefaultNodeFactory {
    /**
     * Built once at class load and shared by all instances; the fixed path /embeddings has no
     * placeholders, so no path parameter is needed.
     */
    private static final DefaultNode NODE = DefaultNode.create()

        .name("Create Embedding")
        .icon("../../node.png")
        .shortDescription("Create embeddings")
        .fullDescription("""
            Creates an embedding vector representing the input text.
            """)

        .ports(ports -> ports
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            )

        .model(model -> model
            .parametersClass(CreateEmbeddingNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("POST", "/embeddings"))
        )

        .nodeType(NodeFactory.NodeType.Other)
        .keywords("createEmbedding", "POST /embeddings");

    /**
     * Passes the shared definition to DefaultNodeFactory, which builds the node from it.
     */
    public CreateEmbeddingNodeFactory() {
        super(NODE);
    }
}
