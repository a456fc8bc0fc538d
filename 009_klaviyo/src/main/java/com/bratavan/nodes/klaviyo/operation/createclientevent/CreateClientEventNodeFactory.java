/*
 * Defines a KNIME node that sends a POST to /client/events to record a profile's activity. A
 * static descriptor links the parameters class in this package to HttpRequestNodeModel's configure
 * and execute methods. All request details therefore come from those parameters. The constructor
 * only passes the descriptor to DefaultNodeFactory, so every instance shares it.
 */
package com.bratavan.nodes.klaviyo.operation.createclientevent;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/** Node factory for the "Create Client Event" node. */
@SuppressWarnings("restriction")
public final class CreateClientEventNodeFactory extends DefaultNodeFactory {

	/**
	 * Created once at class load. Ports are ordered as configuration in, result table out and
	 * configuration out again, so nodes can be chained in sequence. The keywords hold the
	 * operation id and the method with its path, so either one finds the node in a search.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Create Client Event")
		.icon("../../node.png")
		.shortDescription("Create Client Event")
		.fullDescription("""
			\t\t\t<p>Create a new event to track a profile's activity.</p>
			<p>This endpoint is specifically designed to be called from publicly-browseable, client-side environments only and requires a <a href="https://www.klaviyo.com/settings/account/api-keys">public API key (site ID)</a>. Never use a private API key with our client-side endpoints.</p>
			<p>Do not use this endpoint from server-side applications.
			To create events from server-side applications, instead use <a href="https://developers.klaviyo.com/en/reference/create_event">POST /api/events</a>.</p>
			<p>Note that to update a profile's existing identifiers (e.g., email), you must use a server-side endpoint authenticated by a private API key. Attempts to do so via client-side endpoints will return a 202, however the identifier field(s) will not be updated.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
			<p><b>Scopes:</b>
			<tt>events:write</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_client_event.json">OpenAPI Spec</a></p>
			""")
		.sinceVersion(5, 9, 0)
		.ports(ports -> ports
			.addInputPort(
				"Configuration Input",
				"Configuration data.",
				ConfigPortObject.TYPE)
			.addOutputTable(
				"Result",
				"Result of the request depending on the selected <b>Result Format</b>.")
			.addOutputPort(
				"Configuration Output",
				"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
				ConfigPortObject.TYPE))
		.model(model -> model
			.parametersClass(CreateClientEventNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel::execute))
		.nodeType(NodeFactory.NodeType.Other)
		.keywords(new String[] {
			"create_client_event",
			"POST /client/events"
		});

	/**
	 * Takes no arguments and holds no state; the superclass receives the shared NODE descriptor,
	 * which supplies all behaviour.
	 */
	public CreateClientEventNodeFactory() {
		super(NODE);
	}
}
