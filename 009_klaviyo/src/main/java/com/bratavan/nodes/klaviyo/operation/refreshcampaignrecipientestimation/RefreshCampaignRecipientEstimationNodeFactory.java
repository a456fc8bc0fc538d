/*
 * Defines a KNIME node that sends a POST to the campaign recipient estimation jobs route by
 * building one static DefaultNode description and handing it to the DefaultNodeFactory superclass.
 * The description wires one configuration input port, a result table and a configuration
 * passthrough output. It binds configure and execute to the shared HttpRequestNodeModel handlers,
 * takes its settings type from RefreshCampaignRecipientEstimationNodeParameters, and lists the
 * operation identifier and HTTP route as keywords.
 */
package com.bratavan.nodes.klaviyo.operation.refreshcampaignrecipientestimation;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Holds no state of its own; everything the node exposes comes from the NODE constant, which is
 * built once at class initialization and shared by every factory instance.
 */
public final class RefreshCampaignRecipientEstimationNodeFactory extends DefaultNodeFactory {

    /* ======================================================================
     * NODE DEFINITION
     * Declares ports, model, and metadata using DefaultNode.
     * ====================================================================== */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Refresh Campaign Recipient Estimation")
            .icon("../../node.png")
            .shortDescription("Refresh Campaign Recipient Estimation")
            .fullDescription("""
                \t\t\t<p>Trigger an asynchronous job to update the estimated number of recipients
                for the given campaign ID. Use the <tt>Get Campaign Recipient Estimation Job</tt> endpoint to retrieve the status of this estimation job. Use the
                <tt>Get Campaign Recipient Estimation</tt> endpoint to retrieve the estimated
                recipient count for a given campaign.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
                <p><b>Scopes:</b>
                <tt>campaigns:write</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/refresh_campaign_recipient_estimation.json">OpenAPI Spec</a></p>
                """)
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.",
                            ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(RefreshCampaignRecipientEstimationNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[]{"refresh_campaign_recipient_estimation", "POST /api/campaign-recipient-estimation-jobs"});

    /** Registers the node definition with KNIME. */
    public RefreshCampaignRecipientEstimationNodeFactory() {
        // Passing the prebuilt NODE lets each new factory reuse one definition instead of
        // rebuilding ports and metadata per instance.
        super(NODE);
    }
}
