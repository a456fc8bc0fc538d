/*
 * Declares a KNIME node that sends a GET request for the relationship record naming a campaign
 * message's image, which holds only its type and id. The description is built once statically and
 * passed to the base factory. Configure and execute go to the shared HttpRequestNodeModel, which
 * gets the request from GetImageIdForCampaignMessageNodeParameters. The input configuration is
 * passed through to a second output port for chaining.
 */
package com.bratavan.nodes.klaviyo.operation.getimageidforcampaignmessage;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetImageIdForCampaignMessageNodeFactory extends DefaultNodeFactory {
    /**
     * Created once per class load. The ports are configuration in, result table out and
     * configuration out, and the keywords list the operation id and the relationships path.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Image Id for Campaign Message")
            .icon("../../node.png")
            .shortDescription("Get Image ID for Campaign Message")
            .fullDescription("""
                            \t\t\t<p>Returns the ID of the related image<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
                            <p><b>Scopes:</b>
                            <tt>campaigns:read</tt>
                            <tt>images:read</tt></p>
                            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_image_id_for_campaign_message.json">OpenAPI Spec</a></p>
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
            .model(m -> m.parametersClass(GetImageIdForCampaignMessageNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeType.Other)
            .keywords("get_image_id_for_campaign_message", "GET /api/campaign-messages/{id}/relationships/image");

    /**
     * Only forwards the static description, because the base class is built around a finished
     * DefaultNode.
     */
    public GetImageIdForCampaignMessageNodeFactory() {
        super(NODE);
    }
}
