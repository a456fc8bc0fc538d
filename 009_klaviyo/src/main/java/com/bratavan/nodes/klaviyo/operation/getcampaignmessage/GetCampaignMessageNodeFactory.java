/*
 * Defines a KNIME node whose description and keywords identify it as Klaviyo's Get Campaign
 * Message request. It takes configuration data in and returns a result table plus the same
 * configuration for chaining. The node definition is built once as a static value, and
 * configuration and execution are delegated to shared HttpRequestNodeModel methods, with settings
 * described by GetCampaignMessageNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignmessage;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_campaign_message.json">OpenAPI Spec</a>
 */
public final class GetCampaignMessageNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads. The ports are declared in order: one configuration input,
     * then the result table, then the configuration passthrough output.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Campaign Message")
            .icon("../../node.png")
            .shortDescription("Get Campaign Message")
            .fullDescription("\t\t\t<p>Returns a specific message based on a required id.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>\n<p><b>Scopes:</b>\n<tt>campaigns:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_campaign_message.json\">OpenAPI Spec</a></p>\n")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(GetCampaignMessageNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("get_campaign_message", "GET /api/campaign-messages/{id}");

    /**
     * Hands the shared static definition to DefaultNodeFactory, so every factory instance
     * describes the same node.
     */
    public GetCampaignMessageNodeFactory() {
        super(NODE);
    }
}
