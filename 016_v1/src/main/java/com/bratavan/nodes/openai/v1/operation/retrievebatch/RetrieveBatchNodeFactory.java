/*
 * Declares the Retrieve Batch node as one statically built definition. It reads a configuration
 * port object, sends a GET to the batch path using the settings from RetrieveBatchNodeParameters,
 * and emits a result table plus the unchanged configuration.
 */
package com.bratavan.nodes.openai.v1.operation.retrievebatch;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Retrieve Batch" node.
 *
 */
public class RetrieveBatchNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and handed to every factory instance. The "{batch_id}"
     * placeholder in the execute path has the same name as the path parameter the settings supply.
     * Workflows see the output ports in this order: result table first, configuration second.
     */
    private static final DefaultNode NODE = DefaultNode
        .create()
        .name("Retrieve Batch")
        .icon("../../node.png")
        .shortDescription("Retrieve batch")
        .fullDescription("Retrieves a batch.\n")
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.",
                ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(model -> model.parametersClass(RetrieveBatchNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("GET", "/batches/{batch_id}")))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("retrieveBatch", "GET /batches/{batch_id}");

    /**
     * Constructor for class RetrieveBatchNodeFactory.
     */
    public RetrieveBatchNodeFactory() {
        // All node metadata comes from NODE, and the constructor adds nothing of its own.
        super(NODE);
    }
}
