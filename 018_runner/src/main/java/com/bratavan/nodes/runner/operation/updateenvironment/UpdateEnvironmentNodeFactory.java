/*
 * Describes a KNIME node that updates an environment through a PUT request to /environment/{id}.
 * It takes one configuration input and produces a result table plus a configuration passthrough
 * output. Configure and execute are delegated to the shared HttpRequestNodeModel methods, while
 * UpdateEnvironmentNodeParameters supplies the dialog settings and the request shape.
 */
package com.bratavan.nodes.runner.operation.updateenvironment;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class UpdateEnvironmentNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The ports are declared
     * in order: input, result table, configuration passthrough.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Update Environment")
        .icon("../../node.png")
        .shortDescription("Update an environment.")
        .fullDescription("\n")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(UpdateEnvironmentNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("UpdateEnvironment","PUT /environment/{id}");

    /**
     * Hands the static node description to DefaultNodeFactory, which serves metadata, ports and
     * model behaviour from it.
     */
    public UpdateEnvironmentNodeFactory() {
        super(NODE);
    }

}
