/*
 * Declares the Change Password node, which sends a JSON POST to /user/me/change-password from the
 * connected configuration and the body edited in ChangePasswordNodeParameters. As with Cancel Run,
 * configure and execute go to the shared HttpRequestNodeModel. The node outputs a result table and
 * passes the configuration through so nodes can be chained.
 */
package com.bratavan.nodes.runner.operation.changepassword;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ChangePasswordNodeFactory extends DefaultNodeFactory {

    /**
     * Built once and shared by all instances; descriptions are HTML text, and the keywords hold
     * the operation id and route so either finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Change Password") //
        .icon("../../node.png") //
        .shortDescription("Change the current user&#x27;s password.")
        .fullDescription("\n") //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE) //
        ) //
        .model(model -> model //
            .parametersClass(ChangePasswordNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute) //
        ) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("ChangePassword", "POST /user/me/change-password") //
        ;

    public ChangePasswordNodeFactory() {
        super(NODE);
    }

}
