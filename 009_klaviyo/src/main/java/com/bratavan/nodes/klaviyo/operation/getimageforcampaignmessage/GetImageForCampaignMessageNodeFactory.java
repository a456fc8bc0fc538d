/*
 * Declares a KNIME node that sends a single GET request for the image related to a campaign
 * message and returns the response as a table. The node description is built once in a static
 * field and handed to the base factory. Configure and execute go to the shared
 * HttpRequestNodeModel methods, which read the request from
 * GetImageForCampaignMessageNodeParameters. The configuration port is passed through unchanged, so
 * several such nodes can be chained.
 */
package com.bratavan.nodes.klaviyo.operation.getimageforcampaignmessage;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetImageForCampaignMessageNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every factory instance. The ports are declared
     * in order: configuration in, result table out, configuration out. The model binds the
     * parameters class that supplies the request, and the keywords hold the operation id and the
     * method with its path so the node can be found by either.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Image for Campaign Message")
            .icon("../../node.png")
            .shortDescription("Get Image for Campaign Message")
            .fullDescription("""
                            \t\t\t<p>Return the related image for a given campaign message<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
                            <p><b>Scopes:</b>
                            <tt>campaigns:read</tt>
                            <tt>images:read</tt></p>
                            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_image_for_campaign_message.json">OpenAPI Spec</a></p>
                            """)
            .sinceVersion(5, 9, 0)
            .ports(p -> p.addInputPort("Configuration Input",
                            "Configuration data.",
                            ConfigPortObject.TYPE)
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(m -> m.parametersClass(GetImageForCampaignMessageNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeType.Other)
            .keywords("get_image_for_campaign_message", "GET /api/campaign-messages/{id}/image");

    /**
     * The base factory needs the prebuilt description, so the no-argument constructor only
     * forwards the static NODE.
     */
    public GetImageForCampaignMessageNodeFactory() {
        super(NODE);
    }
}
