/*
 * Registers the node that lists all webhook topics of an account. A single static DefaultNode
 * holds the name, description, keywords and ports, and the constructor hands it to
 * DefaultNodeFactory. The node reads a configuration port, emits a result table plus the same
 * configuration port for chaining, and delegates configure and execute to HttpRequestNodeModel
 * with GetWebhookTopicsNodeParameters as its settings class.
 */
package com.bratavan.nodes.klaviyo.operation.getwebhooktopics;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * NodeFactory for "Get Webhook Topics"
 */
public final class GetWebhookTopicsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance; the keywords repeat
     * the operation ID and the HTTP route so the node can be found by either.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Webhook Topics")
        .icon("../../node.png")
        .shortDescription("Get Webhook Topics")
        .fullDescription("\t\t\t" +
                "<p>Get all webhook topics in a Klaviyo account." +
                "<br/><br/>" +
                "<i>Rate limits</i>:" +
                "<br/>Burst: <tt>1/s</tt>" +
                "<br/>Steady: <tt>15/m</tt>" +
                "</p>\n" +
                "<p><b>Scopes:</b>\n" +
                "<tt>webhooks:read</tt>" +
                "</p>\n" +
                "<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_webhook_topics.json\">OpenAPI Spec</a></p>\n")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(model -> model.parametersClass(GetWebhookTopicsNodeParameters.class).configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("get_webhook_topics", "GET /api/webhook-topics");

    /**
     * Only passes the shared static description to the superclass; the factory keeps no
     * per-instance state.
     */
    public GetWebhookTopicsNodeFactory() {
        super(NODE);
    }



}
