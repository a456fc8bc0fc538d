/*
 * Declares the Get Default Vmargs node by building one DefaultNode description. The description
 * has a configuration input port, a result table and a configuration output port.
 * GetDefaultVmargsNodeParameters supplies the settings, and the shared HttpRequestNodeModel
 * methods handle configure and execute. The node holds no request logic of its own. Its parameters
 * class builds the GET request on the environment vmargs path, and the model runs it.
 */
package com.bratavan.nodes.runner.operation.getdefaultvmargs;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the factory to create the "GetDefaultVmargs" node.
 */
@SuppressWarnings("restriction")
public final class GetDefaultVmargsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads. The keywords pair the operation id with its method and
     * path, so the node can be found by either.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Default Vmargs")
            .icon("../../node.png")
            .shortDescription("Get the default JVM vmargs for the given KNIME version.")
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
                    .parametersClass(GetDefaultVmargsNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("GetDefaultVmargs", "GET /environment/vmargs");

    /**
     * Every instance hands the same static description to the base class.
     */
    public GetDefaultVmargsNodeFactory() {
        super(NODE);
    }
}
