/*
 * Defines the node that fetches one container file's metadata with a GET to
 * /containers/{container_id}/files/{file_id}. The static NODE description sets up a configuration
 * input port, a result table and a pass-through configuration output. Configure and execute are
 * delegated to HttpRequestNodeModel, and the request settings come from
 * RetrieveContainerFileNodeParameters.
 */
package com.bratavan.nodes.openai.v1.operation.retrievecontainerfile;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class RetrieveContainerFileNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by every factory instance. The path placeholders must
     * match the names that getPathParams in the parameters class produces.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Retrieve Container File")
            .icon("../../node.png")
            .shortDescription("Retrieve container file")
            .fullDescription("Retrieve Container File\n")
            .ports(ports -> ports.addInputPort("Configuration Input",
                    "Configuration data.",
                    ConfigPortObject.TYPE)
                .addOutputTable("Result",
                    "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(RetrieveContainerFileNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("GET", "/containers/{container_id}/files/{file_id}")))

            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[] {"RetrieveContainerFile", "GET /containers/{container_id}/files/{file_id}"});

    public RetrieveContainerFileNodeFactory() {
        super(NODE);
    }
}
