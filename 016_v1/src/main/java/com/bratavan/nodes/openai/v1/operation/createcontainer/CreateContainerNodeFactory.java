/*
 * Defines a node that sends an HTTP POST to the "/containers" path, using the shared
 * HttpRequestNodeModel configure and execute steps with the settings in
 * CreateContainerNodeParameters. It takes a configuration port in and gives out a result table and
 * a configuration port, so request nodes can be chained in sequence.
 */
package com.bratavan.nodes.openai.v1.operation.createcontainer;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CreateContainerNodeFactory extends DefaultNodeFactory {

    /**
     * Created once when the class loads and shared by all instances. Only the name, descriptions,
     * parameters class, path and keywords differ from the other operation factories.
     */
    private static final DefaultNode NODE = DefaultNode
            .create()
            .name("Create Container")
            .icon("../../node.png")
            .shortDescription("Create container")
            .fullDescription("Create Container\n")
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model //
                    .parametersClass(CreateContainerNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("POST", "/containers")))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[] { "CreateContainer", "POST /containers" });

    /**
     * Hands the shared NODE to DefaultNodeFactory and keeps no state of its own.
     */
    public CreateContainerNodeFactory() {
        super(NODE);
    }

}
