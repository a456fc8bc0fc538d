/*
 * Declares the node that reads the template tied to one campaign message and wires it into the
 * KNIME node framework. A single static DefaultNode description is built once and handed to the
 * superclass, so every factory instance shares it. Execution reads a configuration port, produces
 * a result table and passes the configuration through unchanged. Settings come from
 * GetTemplateForCampaignMessageNodeParameters, while configure and execute both delegate to the
 * shared HttpRequestNodeModel logic.
 */
package com.bratavan.nodes.klaviyo.operation.gettemplateforcampaignmessage;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * The "restriction" token silences Eclipse access-restriction warnings for the framework API used
 * here.
 */
@SuppressWarnings("restriction")
public final class GetTemplateForCampaignMessageNodeFactory extends DefaultNodeFactory {

    /**
     * Built in one fluent chain at class load; the keywords repeat the operation id and the HTTP
     * route so both can be found by search.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Get Template for Campaign Message") //
            .icon("../../node.png") //
            .shortDescription("Get Template for Campaign Message") //
            .fullDescription("""
                    			<p>Return the related template<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
                    <p><b>Scopes:</b>
                    <tt>campaigns:read</tt>
                    <tt>templates:read</tt></p>
                    <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_template_for_campaign_message.json">OpenAPI Spec</a></p>
                    """) //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(
                            GetTemplateForCampaignMessageNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("get_template_for_campaign_message",
                    "GET /api/campaign-messages/{id}/template");

    /**
     * Passes the shared description to the superclass; the factory holds no other state.
     */
    public GetTemplateForCampaignMessageNodeFactory() {
        super(NODE);
    }
}
