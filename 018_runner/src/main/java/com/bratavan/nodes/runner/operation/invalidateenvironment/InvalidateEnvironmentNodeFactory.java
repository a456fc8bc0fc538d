/*
 * Registers the Invalidate Environment node by handing one prebuilt DefaultNode description to
 * DefaultNodeFactory. The node takes a configuration port and emits a result table plus a
 * configuration output. Configure and execute are wired to the shared HttpRequestNodeModel
 * handlers, and InvalidateEnvironmentNodeParameters supplies the request settings they work from.
 */
package com.bratavan.nodes.runner.operation.invalidateenvironment;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class InvalidateEnvironmentNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance; the keywords repeat
     * both the operation id and the HTTP method with path so a search on either finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Invalidate Environment") //
        .icon("../../node.png") //
        .shortDescription("Invalidate the cache of an environment.") //
        .fullDescription("\n") //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(InvalidateEnvironmentNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("InvalidateEnvironment", "PUT /environment/{id}/invalidate");

    /**
     * Passes the static description to the superclass, so each instance describes the same node.
     */
    public InvalidateEnvironmentNodeFactory() {
        super(NODE);
    }

}
