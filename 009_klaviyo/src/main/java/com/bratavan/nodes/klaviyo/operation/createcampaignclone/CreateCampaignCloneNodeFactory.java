/*
 * Registers a KNIME node that sends a POST request to /api/campaign-clone. It has one
 * configuration input, a result table and a configuration output that is described as a
 * passthrough. Configure and execute are handed to the shared HttpRequestNodeModel handlers, which
 * read their settings from CreateCampaignCloneNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.createcampaignclone;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;

/**
 * Node factory for the Create Campaign Clone node.
 */
@SuppressWarnings("restriction")
public final class CreateCampaignCloneNodeFactory extends org.knime.node.DefaultNodeFactory {

    /**
     * HTML for the node documentation: a summary, the burst and steady rate limits, the required
     * write scope and a pointer to the spec.
     */
    private static final String nodeDescription = "\t\t\t<p>Clones an existing campaign, returning a new campaign based on the original with a new ID and name.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>\n<p><b>Scopes:</b>\n<tt>campaigns:write</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_campaign_clone.json\">OpenAPI Spec</a></p>\n";

    /**
     * Built once when the class loads and shared by every factory instance. Port order is fixed
     * here: the config comes in at input 0, the table goes out at output 0 and the config at
     * output 1.
     */
    private static final DefaultNode NODE = DefaultNode.create()//
            .name("Create Campaign Clone")//
            .icon("../../node.png")//
            .shortDescription("Create Campaign Clone")//
            .fullDescription(nodeDescription)//
            .sinceVersion(5, 9, 0)//
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
            .model(model -> model //
                    .parametersClass(CreateCampaignCloneNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)//
            .keywords("create_campaign_clone", "POST /api/campaign-clone");

    /**
     * Only hands the prebuilt NODE to the superclass.
     */
    public CreateCampaignCloneNodeFactory() {
        super(NODE);
    }
}
