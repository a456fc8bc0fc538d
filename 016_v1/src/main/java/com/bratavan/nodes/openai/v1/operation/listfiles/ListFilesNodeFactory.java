/*
 * Defines a KNIME node that lists files by sending a GET request to /files. One static definition
 * sets up the ports, names ListFilesNodeParameters for the query settings, and plugs in the shared
 * HTTP request model's configure step and an execute step bound to that method and path.
 */
package com.bratavan.nodes.openai.v1.operation.listfiles;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public class ListFilesNodeFactory extends DefaultNodeFactory {

    /**
     * Created once when the class loads and reused by every factory instance. The configuration
     * object is accepted on input and offered again on output so the next node can take it
     * directly.
     */
    private static final DefaultNode NODE = DefaultNode.create()

            .name("List Files")
            .icon("../../node.png")
            .shortDescription("List files")
            .fullDescription("Returns a list of files.\n")

            .ports(ports ->
                    ports
                            .addInputPort("Configuration Input", "Configuration data.", com.bratavan.nodes.openai.v1.port.ConfigPortObject.TYPE)
                            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",com.bratavan.nodes.openai.v1.port.ConfigPortObject.TYPE)
            )

            .model(model ->
                    model
                            .parametersClass(ListFilesNodeParameters.class)
                            .configure(HttpRequestNodeModel::configure)
                            .execute(HttpRequestNodeModel.buildExecute("GET", "/files"))
            )

            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[]{
                    "listFiles",
                    "GET /files"
            });


    /**
     * Passes the prebuilt static definition to DefaultNodeFactory, so each instance adds no state
     * of its own.
     */
    public ListFilesNodeFactory() {
        super(NODE);
    }
}
