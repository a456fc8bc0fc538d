/*
 * Registers the "Get Project" node with the framework. One DefaultNode description is built when
 * the class loads and handed over through the constructor. The node reads a configuration port
 * object, writes the response as a table, and passes the same configuration object on so that
 * nodes can be chained.
 */
package com.bratavan.nodes.runner.operation.getproject;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetProjectNodeFactory extends DefaultNodeFactory {

    /**
     * Built once during static initialization and shared by every factory instance. Configure and
     * execute both go to the shared HttpRequestNodeModel methods, and GetProjectNodeParameters
     * supplies the settings that shape the request.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Get Project") //
        .icon("../../node.png") //
        .shortDescription("Get a project.") //
        .fullDescription("\n") //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                .addOutputTable("Result",
                    "Result of the request depending on the selected <b>Result Format</b>.") //
                .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE) //
        ) //
        .model(model -> model //
            .parametersClass(GetProjectNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute) //
        )
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("GetProject", "GET /project/{id}");

    /**
     * The framework needs a no-argument constructor; this one only passes the prebuilt NODE to the
     * superclass.
     */
    public GetProjectNodeFactory() {
        super(NODE);
    }
}
