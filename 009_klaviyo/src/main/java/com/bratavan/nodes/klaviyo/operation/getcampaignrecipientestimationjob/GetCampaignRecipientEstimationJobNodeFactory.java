/*
 * Defines a node that fetches the status of a campaign recipient estimation job with a GET
 * request. It takes a configuration input and gives a result table plus the same configuration as
 * a passthrough output. The static NODE descriptor links the parameters class, which describes the
 * request, to the shared configure and execute callbacks of HttpRequestNodeModel. The factory
 * constructor only hands that descriptor to DefaultNodeFactory.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignrecipientestimationjob;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetCampaignRecipientEstimationJobNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every factory instance; the keywords repeat
     * the operation id and the HTTP method and path, so the node can be found by either in search.
     */
    private static final DefaultNode NODE = DefaultNode.create().name("Get Campaign Recipient Estimation Job")
            .icon("../../node.png").shortDescription("Get Campaign Recipient Estimation Job").fullDescription("""
                            \t\t\t<p>Retrieve the status of a recipient estimation job triggered
                            with the <tt>Create Campaign Recipient Estimation Job</tt> endpoint.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
                            <p><b>Scopes:</b>
                            <tt>campaigns:read</tt></p>
                            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_campaign_recipient_estimation_job.json">OpenAPI Spec</a></p>
                            """).sinceVersion(5, 9, 0).ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
                    .model(model -> model.parametersClass(GetCampaignRecipientEstimationJobNodeParameters.class)
                            .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
                    .nodeType(NodeFactory.NodeType.Other)
                    .keywords("get_campaign_recipient_estimation_job", "GET /api/campaign-recipient-estimation-jobs/{id}");

    /**
     * Takes no arguments and adds no state of its own; all node behaviour comes from the shared
     * NODE descriptor passed to the superclass.
     */
    public GetCampaignRecipientEstimationJobNodeFactory() {
        super(NODE);
    }
}
