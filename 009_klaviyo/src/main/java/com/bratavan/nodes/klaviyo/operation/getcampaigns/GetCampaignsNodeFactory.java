/*
 * Describes a KNIME node for listing campaigns through the Klaviyo GET /api/campaigns endpoint,
 * all declared in one static builder chain. The node's own model code is not in this class:
 * parameters come from GetCampaignsNodeParameters, while configure and execute are delegated to
 * the shared static methods of HttpRequestNodeModel.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaigns;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetCampaignsNodeFactory extends DefaultNodeFactory {

    /**
     * Port order matters to downstream wiring: one configuration input, then the result table,
     * then the same configuration type as a second output so nodes can be chained. The description
     * only documents the required channel filter; nothing in this chain enforces it.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Get Campaigns") //
            .icon("../../node.png") //
            .shortDescription("Get Campaigns") //
            .fullDescription(""" 
						<p>Returns some or all campaigns based on filters.</p>
			<p>A channel filter is required to list campaigns. Please provide either:
			<tt>?filter=equals(messages.channel,'email')</tt> to list email campaigns, or
			<tt>?filter=equals(messages.channel,'sms')</tt> to list SMS campaigns.
			<tt>?filter=equals(messages.channel,'mobile_push')</tt> to list mobile push campaigns.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
			<p><b>Scopes:</b>
			<tt>campaigns:read</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_campaigns.json">OpenAPI Spec</a></p>
			""") //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output", //
                            "Configuration data (this is the same as the input port; " + //
                                    "it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                            ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(GetCampaignsNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("get_campaigns", "GET /api/campaigns") //
    ;

    /**
     * The no-argument constructor hands the static NODE to DefaultNodeFactory, so every instance
     * of this factory describes the same node.
     */
    public GetCampaignsNodeFactory() {
        super(NODE);
    }
}
