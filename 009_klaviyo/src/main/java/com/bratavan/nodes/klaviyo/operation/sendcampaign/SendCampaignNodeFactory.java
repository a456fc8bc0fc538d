/*
 * Declares the node that triggers a campaign send as a POST to the campaign-send-jobs endpoint,
 * defined entirely by one static DefaultNode. Configuration flows in on the first port and passes
 * through unchanged on the last for chaining. HttpRequestNodeModel performs configure and execute,
 * using SendCampaignNodeParameters to build the request.
 */
package com.bratavan.nodes.klaviyo.operation.sendcampaign;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class SendCampaignNodeFactory extends DefaultNodeFactory {

    /**
     * Created once per class load. The keywords expose the send_campaign operation id and the
     * method and path to node search.
     */
    private static final DefaultNode NODE = DefaultNode //
        .create() //
        .name("Send Campaign") //
        .icon("../../node.png") //
        .shortDescription("Send Campaign") //
        .fullDescription(String.join("\n", //
            "			<p>Trigger a campaign to send asynchronously<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>", //
            "<p><b>Scopes:</b>", //
            "<tt>campaigns:write</tt></p>", //
            "<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/send_campaign.json\">OpenAPI Spec</a></p>", //
            "")) //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as "
                    + "passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(SendCampaignNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords(new String[] { "send_campaign", "POST /api/campaign-send-jobs" });

    /** Constructor */
    public SendCampaignNodeFactory() {
        // Every factory instance shares this single definition.
        super(NODE);
    }

}
