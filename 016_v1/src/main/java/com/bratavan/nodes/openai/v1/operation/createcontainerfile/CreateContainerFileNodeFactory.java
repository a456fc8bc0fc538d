/*
 * Declares the "Create Container File" node by building one static DefaultNode description and
 * handing it to the DefaultNodeFactory constructor. The node takes configuration data in and emits
 * a result table. It also passes the same configuration back out so nodes can be chained.
 * HttpRequestNodeModel supplies configure and a POST executor for the container-files path.
 * CreateContainerFileNodeParameters supplies the dialog settings, the container_id path value and
 * the multipart fields.
 */
package com.bratavan.nodes.openai.v1.operation.createcontainerfile;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <p>This is the node factory of node "Create Container File".</p>
 * Create container file
 */
public class CreateContainerFileNodeFactory extends DefaultNodeFactory {

    /**
     * The node reference.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        //
        // meta information
        //
        .name("Create Container File")
        .icon("../../node.png")
        .shortDescription("Create container file")
        .fullDescription("\t\t\t<p>Create a Container File</p>\n"
            + "<p>You can send either a multipart/form-data request with the raw file content, or a JSON request with a file ID.</p>\n")
        //
        // port type(s)
        //
        .ports(
            ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result",
                    "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE))

        //
        // dialog options
        //
        .model(modelBuilder -> modelBuilder //
            .parametersClass(CreateContainerFileNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel.buildExecute("POST", "/containers/{container_id}/files")) //
        )
        //
        // node type
        //
        .nodeType(NodeFactory.NodeType.Other)

        .keywords("CreateContainerFile", "POST /containers/{container_id}/files");

    /**
     * Every instance shares the single NODE description, which is built once when the class loads.
     */
    public CreateContainerFileNodeFactory() {
        // The {container_id} placeholder in the request path uses the same name that getPathParams
        // in the parameters class returns.
        super(NODE);
    }

}
