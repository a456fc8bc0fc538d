/*
 * Declares the Get Tags for Campaign node once and hands that description to the framework base
 * class. The node reads configuration from its input port and runs the request described by
 * GetTagsForCampaignNodeParameters through HttpRequestNodeModel's configure and execute steps. It
 * emits the result table and repeats the input configuration on a second output, so nodes can be
 * chained one after another.
 */
package com.bratavan.nodes.klaviyo.operation.gettagsforcampaign;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of Get Tags for Campaign node.
 */
public final class GetTagsForCampaignNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords hold both
     * the operation id and the HTTP method with its path template, so a search for either finds
     * the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Tags for Campaign")
        .icon("../../node.png")
        .shortDescription("Get Tags for Campaign")
        .fullDescription("""
            			<p>Return all tags that belong to the given campaign.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
            <p><b>Scopes:</b>
            <tt>campaigns:read</tt>
            <tt>tags:read</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_tags_for_campaign.json">OpenAPI Spec</a></p>
            """)
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", """
                Configuration data (this is the same as the input port; it is provided as passthrough \
                for sequentially chaining nodes to declutter your workflow connections).""", ConfigPortObject.TYPE)
        )
        .model(model -> model //
            .parametersClass(GetTagsForCampaignNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other)
        .keywords(new String[]{"get_tags_for_campaign", "GET /api/campaigns/{id}/tags"})
        ;

    /**
     * Constructor.
     */
    public GetTagsForCampaignNodeFactory() {
        // Passes the shared description to the base class; the factory itself keeps no state of
        // its own.
        super(NODE);
    }

}
