/*
 * Defines a KNIME node for the Klaviyo operation that lists a campaign's messages. A single static
 * definition sets its name, help text, ports and parameter class, and passes configure and execute
 * to the shared HttpRequestNodeModel, so this factory holds no request logic.
 */
package com.bratavan.nodes.klaviyo.operation.getmessagesforcampaign;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetMessagesForCampaignNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every instance. The configuration input is
     * repeated as an output of the same port type so nodes can be chained. The keywords hold both
     * the operation id and the HTTP route, so a search for either one finds this node.
     */
    private static final DefaultNode NODE = //
        DefaultNode.create() //
            .name("Get Messages for Campaign") //
            .icon("../../node.png") //
            .shortDescription("Get Messages for Campaign") //
            .fullDescription("""
                \t\t\t<p>Return all messages that belong to the given campaign.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
                <p><b>Scopes:</b>
                <tt>campaigns:read</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_messages_for_campaign.json">OpenAPI Spec</a></p>
                """) //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                .addOutputTable("Result",
                    "Result of the request depending on the selected <b>Result Format</b>.") //
                .addOutputPort("Configuration Output", //
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                    ConfigPortObject.TYPE)) //
            .model(model -> model //
                .parametersClass(GetMessagesForCampaignNodeParameters.class) //
                .configure(HttpRequestNodeModel::configure) //
                .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("get_messages_for_campaign", "GET /api/campaigns/{id}/campaign-messages");

    /**
     * Passes the shared static definition to DefaultNodeFactory, so every instance describes the
     * same node.
     */
    public GetMessagesForCampaignNodeFactory() {
        super(NODE);
    }
}
