/*
 * Registers the node that fetches one webhook topic by its ID. A single static DefaultNode holds
 * the name, description, keywords and ports, and the constructor hands it to DefaultNodeFactory.
 * The node reads a configuration port, emits a result table plus the same configuration port for
 * chaining, and delegates configure and execute to HttpRequestNodeModel with
 * GetWebhookTopicNodeParameters as its settings class.
 */
package com.bratavan.nodes.klaviyo.operation.getwebhooktopic;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * NodeFactory for "Get Webhook Topic"
 */
public final class GetWebhookTopicNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance; the keywords repeat
     * the operation ID and the HTTP route so the node can be found by either.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Webhook Topic")
        .icon("../../node.png")
        .shortDescription("Get Webhook Topic")
        .fullDescription("\t\t\t" +
                "<p>Get the webhook topic with the given ID." +
                "<br/><br/>" +
                "<i>Rate limits</i>:" +
                "<br/>Burst: <tt>1/s</tt>" +
                "<br/>Steady: <tt>15/m</tt>" +
                "</p>\n" +
                "<p><b>Scopes:</b>\n" +
                "<tt>webhooks:read</tt>" +
                "</p>\n" +
                "<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_webhook_topic.json\">OpenAPI Spec</a></p>\n")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(model -> model.parametersClass(GetWebhookTopicNodeParameters.class).configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("get_webhook_topic", "GET /api/webhook-topics/{id}");

    /**
     * Only passes the shared static description to the superclass; the factory keeps no
     * per-instance state.
     */
    public GetWebhookTopicNodeFactory() {
        super(NODE);
    }



}
