/*
 * Declares a KNIME source node that takes an optional configuration input and produces a
 * configuration output. Its settings come from LoginJwtNodeParameters, and its configure and
 * execute steps are handed to the static methods of LoginJwtNodeModel.
 */
package com.bratavan.nodes.runner.auth.jwt;

import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class LoginJwtNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every factory instance. The optional input
     * port lets the node start a chain without upstream configuration.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Login and JWT")
        .icon("../../node.png")
        .shortDescription("HTTP Auth (bearer)")
        .fullDescription("Use username and password for authentication." +
            " This will request a valid JWT token and attach it to the Configuration Output.")
        .sinceVersion(5, 5, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE_OPTIONAL)
            .addOutputPort("Configuration Output", "Configuration data.", ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(LoginJwtNodeParameters.class)
            .configure(LoginJwtNodeModel::configure)
            .execute(LoginJwtNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Source);

    public LoginJwtNodeFactory() {
        super(NODE);
    }
}
