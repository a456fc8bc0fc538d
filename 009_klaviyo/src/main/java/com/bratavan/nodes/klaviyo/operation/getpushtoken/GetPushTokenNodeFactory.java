/*
 * Registers a node that fetches one push token by its ID with a GET request and returns the
 * response as a table. As in the metric-properties factory, a single DefaultNode description is
 * built once in a static field and given to the superclass constructor. Configure and execute are
 * delegated to HttpRequestNodeModel, and GetPushTokenNodeParameters supplies the settings and
 * request parameters. A configuration input port feeds the request, and the same configuration
 * leaves again through a passthrough output next to the result table.
 */
package com.bratavan.nodes.klaviyo.operation.getpushtoken;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetPushTokenNodeFactory extends DefaultNodeFactory {

    /**
     * The keywords give the operation id and the route, so node search matches either one.
     */
    private static final DefaultNode NODE = DefaultNode.create().name("Get Push Token").icon("../../node.png")
            .shortDescription("Get Push Token")
            .fullDescription("""
                        \t\t\t<p>Return a specific push token based on its ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
                        <p><b>Scopes:</b>
                        <tt>profiles:read</tt>
                        <tt>push-tokens:read</tt></p>
                        <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_push_token.json">OpenAPI Spec</a></p>
                        """)
            .sinceVersion(5, 9, 0)
            .ports(portConfigBuilder -> portConfigBuilder
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as"
                                    + " passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(modelConfigBuilder -> modelConfigBuilder.parametersClass(GetPushTokenNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other).keywords("get_push_token", "GET /api/push-tokens/{id}");

    /**
     * Each instance reuses the single NODE, so the description is built only once per class load.
     */
    public GetPushTokenNodeFactory() {
        super(NODE);
    }

}
