/*
 * Defines a KNIME node that sends a POST to /client/back-in-stock-subscriptions. It pairs a fixed
 * node description with shared request logic. The static descriptor wires the parameters class in
 * this package to HttpRequestNodeModel's configure and execute methods. All request details
 * therefore come from the parameters' getRequestParams, not from this class. The constructor only
 * passes that descriptor to DefaultNodeFactory, so every factory instance shares it.
 */
package com.bratavan.nodes.klaviyo.operation.createclientbackinstocksubscription;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/** Node factory for the "Create Client Back in Stock Subscription" node. */
@SuppressWarnings("restriction")
public final class CreateClientBackInStockSubscriptionNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads. Ports are declared in this order: configuration object in,
	 * result table out, then the same configuration object out again so nodes can be chained one
	 * after another. The keywords hold both the operation id and the method with its path, so
	 * searching for either finds the node.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Create Client Back in Stock Subscription")
		.icon("../../node.png")
		.shortDescription("Create Client Back In Stock Subscription")
		.fullDescription("""
			\t\t\t<p>Subscribe a profile to receive back in stock notifications. Check out <a href="https://developers.klaviyo.com/en/docs/how_to_set_up_custom_back_in_stock">our Back in Stock API guide</a> for more details.</p>
			<p>This endpoint is specifically designed to be called from publicly-browseable, client-side environments only and requires a <a href="https://www.klaviyo.com/settings/account/api-keys">public API key (site ID)</a>. Never use a private API key with our client-side endpoints.</p>
			<p>Do not use this endpoint from server-side applications.
			To create back in stock subscriptions from server-side applications, instead use <a href="https://developers.klaviyo.com/en/reference/create_back_in_stock_subscription">POST /api/back-in-stock-subscriptions</a>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
			<p><b>Scopes:</b>
			<tt>catalogs:write</tt>
			<tt>profiles:write</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_client_back_in_stock_subscription.json">OpenAPI Spec</a></p>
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
			.parametersClass(CreateClientBackInStockSubscriptionNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel::execute))
		.nodeType(NodeFactory.NodeType.Other)
		.keywords(new String[] {
			"create_client_back_in_stock_subscription",
			"POST /client/back-in-stock-subscriptions"
		});

	/**
	 * Takes no arguments and keeps no state of its own; all behaviour comes from the shared NODE
	 * descriptor passed to the superclass.
	 */
	public CreateClientBackInStockSubscriptionNodeFactory() {
		super(NODE);
	}
}
