/*
 * Defines a KNIME node that sends a PATCH request to update one campaign message. It reads
 * configuration from its input port and emits a result table, plus the same configuration on a
 * second output so nodes can be chained. Metadata, ports, the parameters class and the shared
 * configure and execute handlers are built once into a static definition, which the constructor
 * passes to the base factory.
 */
package com.bratavan.nodes.klaviyo.operation.updatecampaignmessage;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class UpdateCampaignMessageNodeFactory
    extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. Configure and execute
     * go to the generic HttpRequestNodeModel, so everything specific to this request comes from
     * UpdateCampaignMessageNodeParameters.
     */
    private static final DefaultNode NODE = DefaultNode
        .create()
        .name("Update Campaign Message")
        .icon("../../node.png")
        .shortDescription("Update Campaign Message")
        .fullDescription("""
			\t\t\t<p>Update a campaign message<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
			<p><b>Scopes:</b>
			<tt>campaigns:write</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_campaign_message.json">OpenAPI Spec</a></p>
			""")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort(
                "Configuration Input",
                "Configuration data.",
                ConfigPortObject.TYPE
            )
            .addOutputTable(
                "Result",
                "Result of the request depending on the selected <b>Result Format</b>."
            )
            .addOutputPort(
                "Configuration Output",
                """
                Configuration data (this is the same as the input port; \
                it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).""",
                ConfigPortObject.TYPE
            ))
        .model(model -> model
            .parametersClass(UpdateCampaignMessageNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("update_campaign_message", "PATCH /api/campaign-messages/{id}");

    /**
     * Takes no arguments and passes the shared static definition on, so every instance describes
     * the same node.
     */
    public UpdateCampaignMessageNodeFactory() {
        super(NODE);
    }
}
