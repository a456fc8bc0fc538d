/*
 * Defines a node that looks up the profile tied to a push token. It uses the same pattern as the
 * event node: one static DefaultNode declares a configuration input, a result table output and a
 * configuration passthrough output. Configure and execute are handled by the shared
 * HttpRequestNodeModel methods, with GetProfileIdForPushTokenNodeParameters supplying the
 * settings.
 */
package com.bratavan.nodes.klaviyo.operation.getprofileidforpushtoken;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetProfileIdForPushTokenNodeFactory extends DefaultNodeFactory {

    /**
     * Compared with the event factory, only the name, descriptions, parameters class and keywords
     * change. The port layout and the configure and execute handlers are the same, so a change to
     * the shared handlers affects both nodes.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Profile Id for Push Token")
            .icon("../../node.png")
            .shortDescription("Get Profile ID for Push Token")
            .fullDescription("""
                        \t\t\t<p>Return the ID of the profile associated with the given push token.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
                        <p><b>Scopes:</b>
                        <tt>profiles:read</tt>
                        <tt>push-tokens:read</tt></p>
                        <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_profile_id_for_push_token.json">OpenAPI Spec</a></p>
                        """)
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            )
            .model(model -> model
                    .parametersClass(GetProfileIdForPushTokenNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("get_profile_id_for_push_token", "GET /api/push-tokens/{id}/relationships/profile");

    /**
     * Passes the static NODE definition to DefaultNodeFactory, so every instance of this factory
     * describes the same node.
     */
    public GetProfileIdForPushTokenNodeFactory() {
        super(NODE);
    }
}
