/*
 * Declares the Cancel Run node, which issues a POST to /run/{id}/cancel from the connected
 * configuration and the ID set in CancelRunNodeParameters. Configure and execute both go to the
 * shared HttpRequestNodeModel, paired with the parameters class that describes the request. The
 * node emits a result table and passes the configuration through unchanged so more nodes can be
 * chained after it.
 */
package com.bratavan.nodes.runner.operation.cancelrun;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CancelRunNodeFactory extends DefaultNodeFactory {

    /**
     * Built once and shared by all instances; the keywords hold both the operation id and the HTTP
     * route, so either finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Cancel Run") //
        .icon("../../node.png") //
        .shortDescription("Cancel a run.")
        .fullDescription("\n") //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE) //
        ) //
        .model(model -> model //
            .parametersClass(CancelRunNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute) //
        ) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("CancelRun", "POST /run/{id}/cancel") //
        ;

    public CancelRunNodeFactory() {
        super(NODE);
    }

}
