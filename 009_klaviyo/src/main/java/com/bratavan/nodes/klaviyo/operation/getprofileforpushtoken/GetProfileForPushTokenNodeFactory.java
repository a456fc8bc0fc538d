/*
 * Registers the KNIME node that fetches the profile linked to a push token. A static DefaultNode
 * definition sets the node's name, help text, ports and search keywords. It hands configure and
 * execute to the shared HTTP request model, which takes its request from the parameters class
 * named here.
 */
package com.bratavan.nodes.klaviyo.operation.getprofileforpushtoken;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetProfileForPushTokenNodeFactory extends DefaultNodeFactory
{

    /**
     * Built once when the class loads and shared by every factory instance. The table output
     * carries the mapped response, and the trailing configuration output is described as a
     * passthrough of the input so that nodes can be chained.
     */
    private static final DefaultNode NODE =
        DefaultNode
            .create()

            .name("Get Profile for Push Token")
            .icon("../../node.png")
            .shortDescription("Get Profile for Push Token")
            .fullDescription("\t\t\t<p>Return the profile associated with the given push token.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>\n<p><b>Scopes:</b>\n<tt>profiles:read</tt>\n<tt>push-tokens:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_profile_for_push_token.json\">OpenAPI Spec</a></p>\n")
            .sinceVersion(5, 9, 0)

            .ports(p -> p
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            )

            .model(m -> m
                .parametersClass(GetProfileForPushTokenNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute)
            )
            
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("get_profile_for_push_token", "GET /api/push-tokens/{id}/profile")
            
            ;


    public GetProfileForPushTokenNodeFactory()
    {
        super(NODE);
    }

}
