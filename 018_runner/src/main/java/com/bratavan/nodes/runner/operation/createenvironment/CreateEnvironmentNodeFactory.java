/*
 * Declares a node that sends the request described by CreateEnvironmentNodeParameters and maps the
 * response to a table. It takes one configuration port in and gives back a result table plus the
 * same configuration passed through. The shared HttpRequestNodeModel does the configure and
 * execute work for it. The node description is built once as a static constant and handed to the
 * base factory by the constructor.
 */
package com.bratavan.nodes.runner.operation.createenvironment;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CreateEnvironmentNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by every factory instance. Configure and execute are
     * method references into the shared model, so this factory holds no request logic of its own.
     * The outputs are declared in order: the result table first, then the configuration
     * passthrough.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Create Environment") //
            .icon("../../node.png") //
            .shortDescription("Create a new environment.") //
            .fullDescription("""
                    
                    """) //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort( //
                            "Configuration Input", //
                            "Configuration data.", //
                            ConfigPortObject.TYPE) //
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort( //
                            "Configuration Output", //
                            "Configuration data (this is the same as the input port; it is provided as passthrough for "
                                    + "sequentially chaining nodes to declutter your workflow connections).", //
                            ConfigPortObject.TYPE) //
            ) //
            .model(model -> model //
                    .parametersClass(CreateEnvironmentNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute) //
            ) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("CreateEnvironment", "POST /environment");

    /**
     * Every instance hands the same static NODE description to the base factory.
     */
    public CreateEnvironmentNodeFactory() {
        super(NODE);
    }
}
