/*
 * Declares the Get Environment node by building one DefaultNode description. The description has a
 * configuration input port, a result table and a configuration output port.
 * GetEnvironmentNodeParameters supplies the settings, and the shared HttpRequestNodeModel methods
 * handle configure and execute. The node holds no request logic of its own. Its parameters class
 * builds the GET request for one environment by id, and the model runs it.
 */
package com.bratavan.nodes.runner.operation.getenvironment;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the factory to create the "GetEnvironment" node.
 */
@SuppressWarnings("restriction")
public final class GetEnvironmentNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads. The keywords pair the operation id with its method and
     * path, so the node can be found by either.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Environment")
            .icon("../../node.png")
            .shortDescription("Get an environment.")
            .fullDescription("\n")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                    .addInputPort("Configuration Input",
                            "Configuration data.",
                            ConfigPortObject.TYPE)
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(GetEnvironmentNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("GetEnvironment", "GET /environment/{id}");

    /**
     * Every instance hands the same static description to the base class.
     */
    public GetEnvironmentNodeFactory() {
        super(NODE);
    }
}
