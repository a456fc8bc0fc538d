/*
 * Registers a node that sends a POST to /oauth/register/ to create a client registration and
 * returns the response as a table. The shared NODE definition wires in
 * OauthRegisterCreateNodeParameters as the settings class. It delegates configure and execute to
 * HttpRequestNodeModel and passes the configuration port through unchanged, so request nodes can
 * be chained.
 */
package com.bratavan.nodes.openlegaldata.de.operation.oauthregistercreate;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class OauthRegisterCreateNodeFactory extends DefaultNodeFactory {

    /**
     * The keyword oauth_register_create matches the operation id that the parameters class hands
     * to ExtensionResponseMapper.matchingOperationId. The method and path keyword mirrors what
     * getRequestParams builds.
     */
    private static final DefaultNode NODE = DefaultNode
        .create()
        .name("Oauth Register Create")
        .icon("../../node.png")
        .shortDescription("RFC 7591: Dynamic Client Registration.")
        .fullDescription(
            """
            \t\t\tAllows MCP clients (like Claude) to automatically register as OAuth
            applications. Creates a public client (no client_secret) suitable for
            native/SPA apps using PKCE.
            """)
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(OauthRegisterCreateNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("oauth_register_create", "POST /oauth/register/");

    public OauthRegisterCreateNodeFactory() {
        super(NODE);
    }
}
