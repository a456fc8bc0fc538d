/*
 * Defines the List Batches node: one configuration input, a result table and a configuration
 * output, with settings from ListBatchesNodeParameters. Its model passes configuration to
 * HttpRequestNodeModel.configure and runs an executor that HttpRequestNodeModel.buildExecute
 * builds for GET on /batches.
 */
package com.bratavan.nodes.openai.v1.operation.listbatches;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the operation/list batches node.
 */
public class ListBatchesNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords repeat
     * the operation name and the HTTP route given to buildExecute, so both must change together.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("List Batches")
        .icon("../../node.png")
        .shortDescription("List batch")
        .fullDescription("""
            List your organization's batches.
            """)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.",
                ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; " +
                    "it is provided as passthrough for sequentially chaining nodes to declutter your workflow " +
                    "connections).",
                ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(ListBatchesNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("GET", "/batches"))
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("listBatches", "GET /batches")
    ;

    /**
     * Constructor for the node factory.
     */
    public ListBatchesNodeFactory() {
        // Passes the shared static definition to DefaultNodeFactory; the constructor adds no state
        // of its own.
        super(NODE);
    }
}
