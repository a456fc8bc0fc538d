/*
 * Describes a single node that fetches one webhook by its ID and hands that description to the
 * node framework. The node takes a configuration port and emits a result table. It also passes the
 * same configuration object to a second output so nodes can be chained. Configure and execute are
 * delegated to HttpRequestNodeModel, which receives its settings through GetWebhookNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getwebhook;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <b>Get Webhook</b> node factory.
 *
 * <i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt>
 *
 * <b>Scopes:</b><br/><tt>webhooks:read</tt>
 *
 * <a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_webhook.json">OpenAPI Specification</a>
 */
@SuppressWarnings("restriction")
public final class GetWebhookNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords carry
     * both the operation id and the method with its path template, so a search for either one
     * finds the node.
     */
    @SuppressWarnings("PMD.LongVariable")
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Get Webhook").icon("../../node.png") //
        .shortDescription("Get Webhook") //
        .fullDescription("""
                \t\t\t<p>Get the webhook with the given ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt></p>
                <p><b>Scopes:</b>
                <tt>webhooks:read</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_webhook.json">OpenAPI Spec</a></p>
                """) //
        .sinceVersion(5, 9, 0) //

        .ports( //
            ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the " //
                + "selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially " //
                    + "chaining nodes to declutter your workflow connections).", //
                ConfigPortObject.TYPE) //

        ) //

        .model( //
            model -> model //
                .parametersClass(GetWebhookNodeParameters.class) //
                .configure(HttpRequestNodeModel::configure) //
                .execute(HttpRequestNodeModel::execute) //
            ) //
        .nodeType(NodeFactory.NodeType.Other).keywords(new String[]{"get_webhook", "GET /api/webhooks/{id}"});

    /** Creates this node factory. */
    public GetWebhookNodeFactory() {
        // All behaviour comes from the static description. The constructor only passes that
        // description to DefaultNodeFactory.
        super(NODE);
    }
}
