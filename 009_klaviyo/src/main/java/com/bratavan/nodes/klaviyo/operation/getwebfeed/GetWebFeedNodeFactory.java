/*
 * Registers a node that fetches a single web feed by its ID, described once as a static
 * DefaultNode. The node takes a configuration port object in, emits a result table, and hands the
 * same configuration out again so request nodes can be chained. Configure and execute both go to
 * the shared HTTP request model, which reads the request details from GetWebFeedNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getwebfeed;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetWebFeedNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords let node
     * search find it by operation id or by HTTP method and path.
     */
    private static final DefaultNode NODE =
            DefaultNode.create().name("Get Web Feed").icon("../../node.png")
            .shortDescription("Get Web Feed")
            .fullDescription("""
			\t\t\t<p>Get the web feed with the given ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt></p>
			<p><b>Scopes:</b>
			<tt>web-feeds:read</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_web_feed.json">OpenAPI Spec</a></p>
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
                .parametersClass(GetWebFeedNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("get_web_feed", "GET /api/web-feeds/{id}")
    ;

    public GetWebFeedNodeFactory() {
        // Passes the shared description to the base factory, which builds ports, dialog and model
        // from it.
        super(NODE);
    }

}
