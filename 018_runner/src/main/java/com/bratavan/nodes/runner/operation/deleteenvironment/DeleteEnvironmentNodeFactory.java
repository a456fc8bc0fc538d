/*
 * Registers the Delete Environment node by describing it once as a static DefaultNode and passing
 * that description to the DefaultNodeFactory base. The node takes a ConfigPortObject in and yields
 * a result table plus a ConfigPortObject out. It hands configure and execute to shared
 * HttpRequestNodeModel methods, so the operation-specific part comes from
 * DeleteEnvironmentNodeParameters.
 */
package com.bratavan.nodes.runner.operation.deleteenvironment;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the node factory implementation of the DeleteEnvironment node.
 */
public final class DeleteEnvironmentNodeFactory extends DefaultNodeFactory {
    /**
     * Built once at class load. The parametersClass entry links this node to its request settings,
     * and the keywords carry the operation ID and the method with its path template.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Delete Environment") //
            .icon("../../node.png") //
            .shortDescription("Delete an environment.") //
            .fullDescription("\n") //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(DeleteEnvironmentNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("DeleteEnvironment", "DELETE /environment/{id}");

    /**
     * No argument constructor for instantiation by the framework.
     */
    public DeleteEnvironmentNodeFactory() {
        // Every instance wraps this one shared description.
        super(NODE);
    }
}
