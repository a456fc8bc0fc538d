/*
 * Declares the KNIME node that cancels or reverts a campaign send. One static DefaultNode
 * description holds the name, help text, ports and keywords, and the constructor passes it to
 * DefaultNodeFactory. The request itself comes from CancelCampaignSendNodeParameters, and the
 * shared HttpRequestNodeModel configure and execute steps send it.
 */
package com.bratavan.nodes.klaviyo.operation.cancelcampaignsend;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Factory class that wires the node description together.
 */
public final class CancelCampaignSendNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class is initialised and reused by every factory instance, so a change
     * here affects every copy of the node; each chained builder call returns the builder for the
     * next call.
     */
    @SuppressWarnings("restriction")
    private static final DefaultNode NODE = DefaultNode.create() //
        .name( "Cancel Campaign Send" ) //
        .icon( "../../node.png" ) //
        .shortDescription( "Cancel Campaign Send" ) //
        .fullDescription( """
			\t\t\t<p>Permanently cancel the campaign, setting the status to CANCELED or
			revert the campaign, setting the status back to DRAFT<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
			<p><b>Scopes:</b>
			<tt>campaigns:write</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/cancel_campaign_send.json">OpenAPI Spec</a></p>
			""" ) //
        .sinceVersion( 5, 9, 0 ) //
        .ports( ports -> {
            // There is one configuration input; the outputs are the result table followed by the
            // same configuration, passed through so that request nodes can be chained.
            ports //
            .addInputPort( "Configuration Input", "Configuration data.", ConfigPortObject.TYPE ) //
            .addOutputTable( "Result", "Result of the request depending on the selected <b>Result Format</b>." ) //
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE);
        }) //
        .model( model -> {
            // Only the parameters class is specific to this node; configure and execute are shared
            // HttpRequestNodeModel methods.
            model
                    .parametersClass(CancelCampaignSendNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute);
        }) //
        .nodeType( NodeFactory.NodeType.Other ) //
        .keywords( "cancel_campaign_send", "PATCH /api/campaign-send-jobs/{id}" );

    public CancelCampaignSendNodeFactory() {
        super( NODE );
    }

}
