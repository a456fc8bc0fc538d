/*
 * Declares the KNIME node that sends an HTTP DELETE to /containers/{container_id}/files/{file_id}.
 * It takes a configuration port in and emits a result table plus the same configuration type out.
 * The descriptor is built once as a static constant and handed to the framework through the
 * no-argument constructor, while the settings and path values come from
 * DeleteContainerFileNodeParameters.
 */
package com.bratavan.nodes.openai.v1.operation.deletecontainerfile;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node Factory for the node "Delete Container File" (deleteContainerFile).
 */
@SuppressWarnings("restriction")
public class DeleteContainerFileNodeFactory
    extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The path template uses
     * the placeholders container_id and file_id, which are the names the parameters class returns
     * from getPathParams, so both sides must be renamed together.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Delete Container File")
        .icon("../../node.png")
        .shortDescription("Delete a container file")
        .fullDescription("""
            Delete Container File
            """)
        .ports(ports -> ports //
        .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
        .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE) //
            )
        .model(model -> model //
            .parametersClass(DeleteContainerFileNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("DELETE", "/containers/{container_id}/files/{file_id}")))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("DeleteContainerFile", "DELETE /containers/{container_id}/files/{file_id}");

    /**
     * Constructor for DeleteContainerFileNodeFactory.
     */
    public DeleteContainerFileNodeFactory() {
        // No arguments are needed because everything the framework reads lives in NODE.
        super(NODE);
    }

}
