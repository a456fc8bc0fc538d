/*
 * Registers the node that sends a GET request to the tracking-settings endpoint. NODE holds the
 * node's description, ports and model wiring, and the constructor passes it to DefaultNodeFactory.
 * Configure and execute both go to the shared HttpRequestNodeModel, which reads the request
 * details from GetTrackingSettingsNodeParameters. The configuration object comes in on the input
 * port and leaves unchanged on the second output, so several request nodes can be chained. The
 * first output carries the response table.
 */
package com.bratavan.nodes.klaviyo.operation.gettrackingsettings;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetTrackingSettingsNodeFactory extends DefaultNodeFactory {

    /**
     * NODE is built once, when the class loads. The keywords at the end let users find the node by
     * its operation id or by its HTTP method and route.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Tracking Settings")
            .icon("../../node.png")
            .shortDescription("Get Tracking Settings")
            .fullDescription("""
			\t\t\t<p>Get all UTM tracking settings in an account. Returns an array with a single tracking setting.</p>
			<p>More information about UTM tracking settings can be found <a href="https://help.klaviyo.com/hc/en-us/articles/115005247808">here</a>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
			<p><b>Scopes:</b>
			<tt>tracking-settings:read</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_tracking_settings.json">OpenAPI Spec</a></p>
			""")
            .sinceVersion(5, 9, 0)
            .ports(ports -> {
                ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE);
                ports.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.");
                ports.addOutputPort("Configuration Output", """
					Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).""", ConfigPortObject.TYPE);
            }).model(model -> model.parametersClass(GetTrackingSettingsNodeParameters.class)
						    .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("get_tracking_settings", "GET /api/tracking-settings");

    public GetTrackingSettingsNodeFactory() {
        super(NODE);
    }
}
