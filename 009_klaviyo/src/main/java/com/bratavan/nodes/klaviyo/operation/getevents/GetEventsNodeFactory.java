/*
 * Declares the KNIME node that lists Klaviyo events by building its whole definition once, as a
 * static DefaultNode, and handing it to DefaultNodeFactory. The node takes a ConfigPortObject in
 * and emits a result table plus a second ConfigPortObject, declared as a passthrough so nodes can
 * be chained. Settings come from GetEventsNodeParameters. The configure and execute phases are
 * both delegated to the shared static methods of HttpRequestNodeModel, so no request logic sits in
 * this class.
 */
package com.bratavan.nodes.klaviyo.operation.getevents;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetEventsNodeFactory extends DefaultNodeFactory {
    /**
     * Built once at class load and shared by every instance of this factory; outputs are declared
     * with the result table first and the configuration passthrough second.
     */
    private static final DefaultNode NODE = DefaultNode.create().name("Get Events").icon("../../node.png")
            .shortDescription("Get Events")
            .fullDescription("\t\t\t<p>Get all events in an account</p>\n<p>Requests can be sorted by the following fields:\n<tt>datetime</tt>, <tt>timestamp</tt></p>\n<p><a href=\"https://developers.klaviyo.com/en/reference/custom_metrics_api_overview\">Custom metrics</a> are not supported in the <tt>metric_id</tt> filter.</p>\n<p>Returns a maximum of 200 events per page.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>\n<p><b>Scopes:</b>\n<tt>events:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_events.json\">OpenAPI Spec</a></p>\n")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
            ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(GetEventsNodeParameters.class)
            .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other).keywords(new String[]{"get_events", "GET /api/events"});

    public GetEventsNodeFactory() {
        super(NODE);
    }
}
