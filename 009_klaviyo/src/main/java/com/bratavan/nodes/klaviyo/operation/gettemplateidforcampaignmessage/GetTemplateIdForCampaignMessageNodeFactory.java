/*
 * Defines a node that sends one GET request for the template linked to a campaign message. The
 * whole node is described by a single static DefaultNode definition. It has a configuration input
 * port, a result table, and a configuration output port that passes the input through. It binds
 * the parameters class from this package, and it delegates both configure and execute to the
 * shared HttpRequestNodeModel methods. Building the request and mapping the response therefore
 * happen in those methods and in the parameters class.
 */
package com.bratavan.nodes.klaviyo.operation.gettemplateidforcampaignmessage;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetTemplateIdForCampaignMessageNodeFactory extends DefaultNodeFactory {

    /**
     * The definition is built once when the class loads and is shared by every factory instance.
     * The keywords include both the operation name and the HTTP method with its path, so searching
     * by either one finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create().name("Get Template Id for Campaign Message")
            .icon("../../node.png").shortDescription("Get Template ID for Campaign Message").fullDescription("""
            			<p>Returns the ID of the related template<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
            <p><b>Scopes:</b>
            <tt>campaigns:read</tt>
            <tt>templates:read</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_template_id_for_campaign_message.json">OpenAPI Spec</a></p>
            """).sinceVersion(5, 9, 0).ports(ports -> ports.addInputPort("Configuration Input",
                    "Configuration data.", ConfigPortObject.TYPE).addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            """
                                    Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).""",
                            ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(GetTemplateIdForCampaignMessageNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("get_template_id_for_campaign_message", "GET /api/campaign-messages/{id}/relationships/template");

    public GetTemplateIdForCampaignMessageNodeFactory() {
        // Hands the prebuilt static definition to the superclass, so constructing the factory
        // never rebuilds the node description.
        super(NODE);
    }

}
