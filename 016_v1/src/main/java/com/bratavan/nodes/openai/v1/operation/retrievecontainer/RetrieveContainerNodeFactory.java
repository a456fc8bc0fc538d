/*
 * Declares the Retrieve Container node as one statically built definition. It reads a
 * configuration port object, issues a GET to the container path using
 * RetrieveContainerNodeParameters, and outputs a result table followed by the unchanged
 * configuration.
 */
package com.bratavan.nodes.openai.v1.operation.retrievecontainer;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Retrieve Container" node.
 *
 */
public class RetrieveContainerNodeFactory extends DefaultNodeFactory {

    /**
     * Created once when the class loads and passed to every factory instance. The "{container_id}"
     * placeholder in the execute path has the same name as the path parameter the settings supply,
     * and the keywords repeat that method and path next to the operation name.
     */
    private static final DefaultNode NODE = DefaultNode
        .create()
        .name("Retrieve Container")
        .icon("../../node.png")
        .shortDescription("Retrieve container")
        .fullDescription("Retrieve Container\n")
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.",
                ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(model -> model.parametersClass(RetrieveContainerNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("GET", "/containers/{container_id}")))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("RetrieveContainer", "GET /containers/{container_id}");

    /**
     * Constructor for class RetrieveContainerNodeFactory.
     */
    public RetrieveContainerNodeFactory() {
        // Everything the node needs is in NODE, and nothing is added per instance.
        super(NODE);
    }
}
