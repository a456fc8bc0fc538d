/*
 * Defines a KNIME node that sends a POST request to the /client/push-tokens path. A static
 * DefaultNode holds the name, description, ports and model wiring, and configure and execute are
 * method references into HttpRequestNodeModel. CreateClientPushTokenNodeParameters supplies the
 * settings that decide the request and how its result is mapped.
 */
package com.bratavan.nodes.klaviyo.operation.createclientpushtoken;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CreateClientPushTokenNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load and shared by all instances. The keywords hold the operation id
     * and the method with its path, which are the same strings the parameters class uses for its
     * mapper lookup and request.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Create Client Push Token")
        .icon("../../node.png")
        .shortDescription("Create or Update Client Push Token")
        .fullDescription("""
            			<p>Create or update a push token.</p>
            <p>This endpoint is specifically designed to be called from our mobile SDKs (<a href="https://github.com/klaviyo/klaviyo-swift-sdk">iOS</a> and <a href="https://github.com/klaviyo/klaviyo-android-sdk">Android</a>) and requires a <a href="https://www.klaviyo.com/settings/account/api-keys">public API key (site ID)</a>. Never use a private API key with our client-side endpoints.
            You must have push notifications enabled to use this endpoint.</p>
            <p>To migrate push tokens from another platform to Klaviyo, please use our server-side <a href="https://developers.klaviyo.com/en/reference/create_push_token">POST /api/push-tokens</a> endpoint instead.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>150/s</tt><br/>Steady: <tt>1400/m</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_client_push_token.json">OpenAPI Spec</a></p>
            """)
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(CreateClientPushTokenNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)
        )
        .nodeType(NodeType.Other)
        .keywords("create_client_push_token", "POST /client/push-tokens");

    /**
     * This is the only constructor. It wraps the shared NODE, so every instance describes the same
     * node.
     */
    public CreateClientPushTokenNodeFactory() {
        super(NODE);
    }
}
