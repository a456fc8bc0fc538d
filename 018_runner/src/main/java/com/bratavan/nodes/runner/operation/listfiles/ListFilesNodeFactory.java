/*
 * Registers the List Files node by binding the shared HTTP request model's configure and execute
 * steps to ListFilesNodeParameters, which builds the GET /file request and holds its response
 * mappers. The node takes a configuration port in, emits a result table, and passes the
 * configuration on through a second output port for chaining.
 */
package com.bratavan.nodes.runner.operation.listfiles;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ListFilesNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance; the ports are declared
     * in the order configuration in, result table out, configuration out.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("List Files")
            .icon("../../node.png")
            .shortDescription("Get a list of files.")
            .fullDescription("\n")
            .sinceVersion(5, 9, 0)
            .ports(
                    ports -> ports
                            .addInputPort("Configuration Input", "Configuration data.",
                                    ConfigPortObject.TYPE)
                            .addOutputTable("Result",
                                    "Result of the request depending on the selected <b>Result Format</b>.")
                            .addOutputPort("Configuration Output",
                                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                    ConfigPortObject.TYPE)
            )
            .model(modelBuilder -> modelBuilder
                    .parametersClass(ListFilesNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("ListFiles", "GET /file");

    /**
     * Passes the shared definition to the base class; the factory itself keeps no state.
     */
    public ListFilesNodeFactory() {
        super(NODE);
    }
}
