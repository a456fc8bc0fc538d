/*
 * Defines the "Delete Campaign" node as one fixed description and hands it to the KNIME default
 * factory. The description sets the node's texts, three ports and model hooks. The model reads its
 * settings from DeleteCampaignNodeParameters and sends both configure and execute to the shared
 * HttpRequestNodeModel, so this class holds no request logic. The configuration port is on both
 * sides so such nodes can be chained.
 */
package com.bratavan.nodes.klaviyo.operation.deletecampaign;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for "Delete Campaign", which runs the request through {@link HttpRequestNodeModel}.
 */
public final class DeleteCampaignNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by every factory instance. Ports are declared in order:
     * configuration in, result table out, configuration out. The keywords hold the operation ID
     * and the method with path, so a search for either finds the node.
     */
    private static final DefaultNode NODE = //
        DefaultNode.create() //
                .name("Delete Campaign") //
                .icon("../../node.png") //
                .shortDescription("Delete Campaign") //
                .fullDescription("\t\t\t<p>Delete a campaign with the given campaign ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>\n<p><b>Scopes:</b>\n<tt>campaigns:write</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/delete_campaign.json\">OpenAPI Spec</a></p>\n") //
                .sinceVersion(5, 9, 0) //
                .ports(
                        p -> p.//
                                addInputPort("Configuration Input",
                                        "Configuration data.", //
                                        ConfigPortObject.TYPE).//
                                addOutputTable("Result", //
                                        "Result of the request depending on the selected <b>Result Format</b>."
                                ).//
                                addOutputPort("Configuration Output", //
                                        "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                                        ConfigPortObject.TYPE))
                .model(m -> m.//
                        parametersClass(DeleteCampaignNodeParameters.class).//
                        configure(HttpRequestNodeModel::configure) //
                        .execute(HttpRequestNodeModel::execute)) //
                .nodeType(NodeFactory.NodeType.Other) //
                .keywords("delete_campaign", "DELETE /api/campaigns/{id}");

    /**
     * Hands the prebuilt static definition to the superclass, so creating more factories never
     * rebuilds it.
     */
    public DeleteCampaignNodeFactory() {
        super(NODE);
    }

}
