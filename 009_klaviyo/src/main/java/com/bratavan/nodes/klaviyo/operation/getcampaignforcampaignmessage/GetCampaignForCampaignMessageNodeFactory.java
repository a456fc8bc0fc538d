/*
 * Declares a KNIME node that fetches the campaign linked to a campaign message with a GET request,
 * using a configuration input port, a result table output and a configuration output that passes
 * the input through unchanged. Settings come from GetCampaignForCampaignMessageNodeParameters,
 * while configure and execute are both delegated to the shared HttpRequestNodeModel, so the
 * factory itself only supplies the prebuilt node description.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignforcampaignmessage;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetCampaignForCampaignMessageNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every factory instance; the keywords carry
     * both the operation id and the HTTP route, and the port order here is the order the node
     * shows its ports.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Campaign for Campaign Message")
        .icon("../../node.png")
        .shortDescription("Get Campaign for Campaign Message")
        .fullDescription("""
            \t\t\t<p>Return the related campaign<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
            <p><b>Scopes:</b>
            <tt>campaigns:read</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_campaign_for_campaign_message.json">OpenAPI Spec</a></p>
            """)
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
            .model(model -> model
                .parametersClass(GetCampaignForCampaignMessageNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("get_campaign_for_campaign_message", "GET /api/campaign-messages/{id}/campaign");


    /**
     * Hands the shared description to DefaultNodeFactory, which derives ports, dialog and model
     * behaviour from it.
     */
    public GetCampaignForCampaignMessageNodeFactory() {
        super(NODE);
    }
}
