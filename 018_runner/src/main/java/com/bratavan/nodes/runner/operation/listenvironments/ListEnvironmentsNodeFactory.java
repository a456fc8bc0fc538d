/*
 * Registers the List Environments node by handing one prebuilt DefaultNode description to
 * DefaultNodeFactory. The node takes a configuration port and yields a result table and a
 * configuration output. The shared HttpRequestNodeModel configure and execute handlers do the
 * work, using ListEnvironmentsNodeParameters for the request settings.
 */
package com.bratavan.nodes.runner.operation.listenvironments;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ListEnvironmentsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads; the keywords pair the operation id with the GET path so a
     * search on either finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("List Environments") //
        .icon("../../node.png") //
        .shortDescription("Get a list of environments.") //
        .fullDescription("\n") //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(ListEnvironmentsNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("ListEnvironments", "GET /environment");

    /**
     * Hands the shared static description to the superclass, so every instance describes the same
     * node.
     */
    public ListEnvironmentsNodeFactory() {
        super(NODE);
    }

}
