/*
 * Registers a workflow node that sends an HTTP DELETE to /files/{file_id} and turns the reply into
 * a table. The node definition is assembled once; configure and execute both go to the shared
 * HttpRequestNodeModel, and the per-node settings come from DeleteFileNodeParameters.
 */
package com.bratavan.nodes.openai.v1.operation.deletefile;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class DeleteFileNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and handed to every factory instance. The configuration port goes
     * in and comes out unchanged, so several request nodes can be chained on one configuration.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Delete File")
        .icon("../../node.png")
        .shortDescription("Delete file")
        .fullDescription("Delete a file.\n")
        .ports(p -> p
            .addInputPort(
                "Configuration Input",
                "Configuration data.",
                ConfigPortObject.TYPE)
            .addOutputTable(
                "Result",
                "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort(
                "Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(m -> m
            .parametersClass(DeleteFileNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("DELETE", "/files/{file_id}")))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("deleteFile", "DELETE /files/{file_id}");

    /**
     * All node metadata, ports and behaviour come from NODE, so the constructor only forwards it.
     */
    public DeleteFileNodeFactory() {
        super(NODE);
    }
}
