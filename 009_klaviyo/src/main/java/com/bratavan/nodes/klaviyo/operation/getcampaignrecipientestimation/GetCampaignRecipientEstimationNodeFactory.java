/*
 * Registers a node that sends a GET request for a campaign's recipient estimation, with its
 * description, icon, ports and keywords fixed in one static descriptor. The descriptor sends
 * configure and execute to the static methods of HttpRequestNodeModel, and
 * GetCampaignRecipientEstimationNodeParameters supplies the settings. The node takes one
 * configuration input and has two outputs: a result table and a configuration port of the same
 * type, which is described as a passthrough for chaining nodes.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignrecipientestimation;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * The class keeps no state of its own; the descriptor is built once, when the class is
 * initialized, and every factory instance shares it.
 */
@SuppressWarnings("restriction")
public final class GetCampaignRecipientEstimationNodeFactory extends DefaultNodeFactory {
    /**
     * The node instance.
     */
    private static final DefaultNode NODE =
        DefaultNode.create()
            .name("Get Campaign Recipient Estimation")
            .icon("../../node.png")
            .shortDescription("Get Campaign Recipient Estimation")
            .fullDescription("""
                			<p>Get the estimated recipient count for a campaign with the provided campaign ID.
                You can refresh this count by using the <tt>Create Campaign Recipient Estimation Job</tt> endpoint.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
                <p><b>Scopes:</b>
                <tt>campaigns:read</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_campaign_recipient_estimation.json">OpenAPI Spec</a></p>
                			""")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
            .model(model -> model
                .parametersClass(GetCampaignRecipientEstimationNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("get_campaign_recipient_estimation", "GET /api/campaign-recipient-estimations/{id}");

    /**
     * Constructor that pass {@link #NODE} to super.
     */
    public GetCampaignRecipientEstimationNodeFactory() {
        // Hands the prebuilt descriptor to DefaultNodeFactory, so each new factory reuses the same
        // node definition instead of building it again.
        super(NODE);
    }
}
