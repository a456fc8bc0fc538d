/*
 * Defines the node that downloads a container file's content with a GET to
 * /containers/{container_id}/files/{file_id}/content. It has the same structure as the metadata
 * node: a configuration input, a result table and a pass-through configuration output. Configure
 * and execute are delegated to HttpRequestNodeModel, and the settings are read from
 * RetrieveContainerFileContentNodeParameters.
 */
package com.bratavan.nodes.openai.v1.operation.retrievecontainerfilecontent;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class RetrieveContainerFileContentNodeFactory extends DefaultNodeFactory {

    /**
     * Created once per class load. The {container_id} and {file_id} placeholders must match the
     * Param names returned by getPathParams in RetrieveContainerFileContentNodeParameters, and the
     * keywords repeat the method and path for search.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Retrieve Container File Content")
            .icon("../../node.png")
            .shortDescription("Retrieve container file content")
            .fullDescription("Retrieve Container File Content\n")
            .ports(ports -> ports.addInputPort("Configuration Input",
                    "Configuration data.",
                    ConfigPortObject.TYPE)
                .addOutputTable("Result",
                    "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(RetrieveContainerFileContentNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("GET", "/containers/{container_id}/files/{file_id}/content")))

            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[] {"RetrieveContainerFileContent", "GET /containers/{container_id}/files/{file_id}/content"});

    public RetrieveContainerFileContentNodeFactory() {
        super(NODE);
    }
}
