/*
 * Declares a KNIME node that sends one POST request to the client event bulk-create path,
 * described entirely by a single static node definition. The definition names the parameters
 * class, whose getRequestParams builds the request, and routes configure and execute to the shared
 * HttpRequestNodeModel methods, so this factory holds no request logic of its own. The node reads
 * a configuration port object and outputs a result table plus a configuration port object.
 */
package com.bratavan.nodes.klaviyo.operation.bulkcreateclientevents;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for 'BulkCreateClientEvents' node.
 * 
 * <pre>Bulk Create Client Events</pre>
 */
public final class BulkCreateClientEventsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance; the two keywords are
     * the operation id and the method with its path, so a search for either name finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Bulk Create Client Events") //
        .icon("../../node.png") //
        .shortDescription("Bulk Create Client Events") //
        .fullDescription("""
			\t\t\t<p>Create new events to track a profile's activity.</p>
			<p>This endpoint is specifically designed to be called from publicly-browseable, client-side environments only and requires a <a href="https://www.klaviyo.com/settings/account/api-keys">public API key (site ID)</a>. Never use a private API key with our client-side endpoints.</p>
			<p>Do not use this endpoint from server-side applications.
			To create events from server-side applications, instead use <a href="https://developers.klaviyo.com/en/reference/bulk_create_events">POST /api/event-bulk-create-jobs</a>.</p>
			<p>Accepts a maximum of <tt>1000</tt> events per request.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
			<p><b>Scopes:</b>
			<tt>events:write</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/bulk_create_client_events.json">OpenAPI Spec</a></p>
			""") //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the " + //
                "input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow " + //
                "connections).", ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(BulkCreateClientEventsNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("bulk_create_client_events", "POST /client/event-bulk-create");

    /**
     * Constructor.
     */
    public BulkCreateClientEventsNodeFactory() {
        // Only hands the shared static definition to DefaultNodeFactory, so an instance carries no
        // state of its own.
        super(NODE);
    }
}
