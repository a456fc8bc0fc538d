/*
 * Declares the Login node, which sends POST /user/login. It takes configuration data in and emits
 * a result table plus the unchanged configuration. Its settings come from LoginNodeParameters, and
 * configure and execute are left to HttpRequestNodeModel.
 */
package com.bratavan.nodes.runner.operation.login;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class LoginNodeFactory extends DefaultNodeFactory {

    /**
     * Created once when the class loads, and every LoginNodeFactory instance passes this same
     * definition to the superclass. The keywords let the node be found by its operation name or by
     * method and path.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Login")
        .icon("../../node.png")
        .shortDescription("Login.")
        .fullDescription("\n")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input",
                "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(LoginNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeType.Other)
        .keywords("Login", "POST /user/login");

    public LoginNodeFactory() {
        super(NODE);
    }

}
