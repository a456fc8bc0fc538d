/*
 * Defines a node that takes an optional configuration, logs in with email and password, and emits
 * that configuration with a JWT attached. The shared CONFIG describes the dialog settings class,
 * node type and ports, and is handed both to the superclass and to every model created, so the
 * ports declared here match what the model returns.
 */
package com.bratavan.nodes.runner.auth.jwt;

import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeFactory;

public class LoginJwtNodeFactory extends WebUINodeFactory<LoginJwtNodeModel> {

    private static final WebUINodeConfiguration CONFIG = WebUINodeConfiguration.builder()
            .name("Login and JWT")
            .icon("../../node.png")
            .shortDescription("HTTP Auth (bearer)")
            .fullDescription("Use username and password for authentication. This will request a valid JWT " +
                    "token and attach it to the Configuration.")
            .modelSettingsClass(LoginJwtNodeSettings.class)
            .nodeType(NodeFactory.NodeType.Source)
            .addInputPort("Configuration", ConfigPortObject.TYPE_OPTIONAL, "Configuration data.")
            .addOutputPort("Configuration", ConfigPortObject.TYPE, "Configuration data.")
            .build();

    public LoginJwtNodeFactory() {
        super(CONFIG);
    }

    @Override
    public LoginJwtNodeModel createNodeModel() {
        return new LoginJwtNodeModel(CONFIG);
    }

}
