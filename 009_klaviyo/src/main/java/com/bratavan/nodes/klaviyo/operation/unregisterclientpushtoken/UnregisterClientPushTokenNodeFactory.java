/*
 * Registers a node that sends one POST to the fixed push-token unregister path. A single static
 * description, built once when the class loads, fixes the node's name, help text, ports and model
 * hooks. The configure and execute steps go to the shared HTTP request model. The settings and the
 * request itself come from the parameters class named in the model block.
 */
package com.bratavan.nodes.klaviyo.operation.unregisterclientpushtoken;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class UnregisterClientPushTokenNodeFactory extends DefaultNodeFactory {

    /**
     * Ports are declared in this order: one configuration input, then a result table, then a
     * configuration output. The keywords hold the operation id and the method with its path, so a
     * search on either one finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Unregister Client Push Token")
        .icon("../../node.png")
        .shortDescription("Unregister Client Push Token")
        .fullDescription(
                """
\t\t\t<p>Unregister a push token.</p>
<p>This endpoint is specifically designed to be called from our mobile SDKs (<a href="https://github.com/klaviyo/klaviyo-swift-sdk">iOS</a> and <a href="https://github.com/klaviyo/klaviyo-android-sdk">Android</a>) and requires a <a href="https://www.klaviyo.com/settings/account/api-keys">public API key (site ID)</a>. Never use a private API key with our client-side endpoints.
You must have push notifications enabled to use this endpoint.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/unregister_client_push_token.json">OpenAPI Spec</a></p>
""")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result",
                    "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided" +
                    " as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(UnregisterClientPushTokenNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("unregister_client_push_token", "POST /client/push-token-unregister");

    /**
     * Every factory instance hands the same prebuilt static description to the base class, so
     * nothing is rebuilt for each instance.
     */
    public UnregisterClientPushTokenNodeFactory() {
        super(NODE);
    }
}
