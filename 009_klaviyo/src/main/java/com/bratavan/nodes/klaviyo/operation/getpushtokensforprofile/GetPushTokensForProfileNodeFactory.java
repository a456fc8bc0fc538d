/*
 * Defines a node that takes configuration data in, emits a result table, and passes the
 * configuration on unchanged through a second output so nodes can be chained. Its settings come
 * from GetPushTokensForProfileNodeParameters, and both the configure and execute steps go to the
 * shared static methods of HttpRequestNodeModel. The factory itself holds no state: every instance
 * hands the same static definition to its superclass. The keywords let the node be found by its
 * operation identifier and by its HTTP route.
 */
package com.bratavan.nodes.klaviyo.operation.getpushtokensforprofile;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the Get Push Tokens for Profile node.
 */
@SuppressWarnings({"restriction"})
public final class GetPushTokensForProfileNodeFactory extends DefaultNodeFactory {

    // Built once when the class loads and shared by every factory instance. The ports are declared
    // in the order the node exposes them: configuration in, then the result table, then
    // configuration out. The model section ties the parameters class to the shared request logic.
    @SuppressWarnings("unchecked")
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Push Tokens for Profile")
        .icon("../../node.png")
        .shortDescription("Get Push Tokens for Profile")
        .fullDescription("\t\t\t<p>Return all push tokens that belong to the given profile.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>\n<p><b>Scopes:</b>\n<tt>profiles:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_push_tokens_for_profile.json\">OpenAPI Spec</a></p>\n")
        .sinceVersion(5, 9, 0)
        .ports(
            ports -> ports
             .addInputPort(
                 "Configuration Input",
                 "Configuration data.",
                 ConfigPortObject.TYPE)
            .addOutputTable(
                "Result",
                "Result of the request depending on the selected <b>Result Format</b>.")
             .addOutputPort(
                 "Configuration Output",
                 "Configuration data (this is the same as the input port; it is provided as "
                 + "passthrough for sequentially chaining nodes to declutter your "
                 + "workflow connections).",
                 ConfigPortObject.TYPE))
        .model(
            model -> model
                .parametersClass(GetPushTokensForProfileNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("get_push_tokens_for_profile", "GET /api/profiles/{id}/push-tokens");

    /**
     * Constructor for the node factory.
     */
    public GetPushTokensForProfileNodeFactory() {
        // Passes the single shared definition up, so this factory adds no behaviour of its own.
        super(NODE);
    }
}
