/*
 * Registers a node that fetches all web feeds of an account, described once as a static
 * DefaultNode. The node takes a configuration port object in, emits a result table, and hands the
 * same configuration out for chaining. Configure and execute go to the shared HTTP request model,
 * with request details supplied by GetWebFeedsNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getwebfeeds;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetWebFeedsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by all factory instances. The keywords let search find
     * the node by operation id or by method and path.
     */
    private static final DefaultNode NODE =
            DefaultNode.create().name("Get Web Feeds").icon("../../node.png")
            .shortDescription("Get Web Feeds")
            .fullDescription("""
			\t\t\t<p>Get all web feeds for an account.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt></p>
			<p><b>Scopes:</b>
			<tt>web-feeds:read</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_web_feeds.json">OpenAPI Spec</a></p>
			""")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE)
                )
            .model(model -> model
                .parametersClass(GetWebFeedsNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("get_web_feeds", "GET /api/web-feeds")
    ;

    public GetWebFeedsNodeFactory() {
        // Passes the shared description to the base factory, which builds the node from it.
        super(NODE);
    }

}
