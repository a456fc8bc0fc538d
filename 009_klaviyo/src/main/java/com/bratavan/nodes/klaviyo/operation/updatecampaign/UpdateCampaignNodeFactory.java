/*
 * Registers a node that issues a PATCH to a campaign path template whose id is filled from the
 * settings. The static description, built once, fixes the name, help text and ports. It also sets
 * the configure and execute hooks of the shared HTTP request model. The request itself comes from
 * the parameters class.
 */
package com.bratavan.nodes.klaviyo.operation.updatecampaign;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class UpdateCampaignNodeFactory extends DefaultNodeFactory {

    /**
     * Ports run in this order: configuration input, result table, configuration output. The
     * keywords repeat the operation id and the method with its path template, so a search on
     * either one finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Update Campaign")
        .icon("../../node.png")
        .shortDescription("Update Campaign")
        .fullDescription(
                """
\t\t\t<p>Update a campaign with the given campaign ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
<p><b>Scopes:</b>
<tt>campaigns:write</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_campaign.json">OpenAPI Spec</a></p>
""")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result",
                    "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided" +
                    " as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(UpdateCampaignNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("update_campaign", "PATCH /api/campaigns/{id}");

    /**
     * Passes the shared prebuilt description to the base class.
     */
    public UpdateCampaignNodeFactory() {
        super(NODE);
    }
}
