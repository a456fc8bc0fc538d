/*
 * Defines a KNIME node that sends a POST request to the /client/profiles path and hands all HTTP
 * work to the shared HttpRequestNodeModel. The node's name, description, ports and model wiring
 * are assembled once into a static DefaultNode. The public constructor passes that same object to
 * DefaultNodeFactory. CreateClientProfileNodeParameters supplies the settings, and their request
 * parameters and chosen result mapper drive what configure and execute do.
 */
package com.bratavan.nodes.klaviyo.operation.createclientprofile;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CreateClientProfileNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The ports are a
     * configuration input, then a result table and a configuration output. The model takes
     * configure and execute as method references, so this class has no logic of its own. Any
     * change in behaviour belongs in HttpRequestNodeModel or the parameters class.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Create Client Profile")
        .icon("../../node.png")
        .shortDescription("Create or Update Client Profile")
        .fullDescription("""
            			<p>Create or update properties about a profile without tracking an associated event.</p>
            <p>This endpoint is specifically designed to be called from publicly-browseable, client-side environments only and requires a <a href="https://www.klaviyo.com/settings/account/api-keys">public API key (site ID)</a>. Never use a private API key with our client-side endpoints.</p>
            <p>Do not use this endpoint from server-side applications.
            To create or update profiles from server-side applications, instead use <a href="https://developers.klaviyo.com/en/reference/create_or_update_profile">POST /api/profile-import</a>.</p>
            <p>Note that to update a profile's existing identifiers (e.g., email), you must use a server-side endpoint authenticated by a private API key. Attempts to do so via client-side endpoints will return a 202, however the identifier field(s) will not be updated.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
            <p><b>Scopes:</b>
            <tt>profiles:write</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_client_profile.json">OpenAPI Spec</a></p>
            """)
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(CreateClientProfileNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)
        )
        .nodeType(NodeType.Other)
        .keywords("create_client_profile", "POST /client/profiles");

    /**
     * This is the only constructor and it takes no arguments. It passes the prebuilt NODE, so no
     * two instances differ.
     */
    public CreateClientProfileNodeFactory() {
        super(NODE);
    }
}
