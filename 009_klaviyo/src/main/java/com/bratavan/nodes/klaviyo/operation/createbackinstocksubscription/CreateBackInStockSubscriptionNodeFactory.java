/*
 * Registers the node that subscribes a profile to back-in-stock notifications through a POST
 * request. It is built from one static node definition that every factory instance shares. The
 * definition wires a configuration input port to a result table and a configuration passthrough
 * port. It delegates both configure and execute to HttpRequestNodeModel, which works from the
 * settings held in CreateBackInStockSubscriptionNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.createbackinstocksubscription;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CreateBackInStockSubscriptionNodeFactory extends DefaultNodeFactory {
	/**
	 * Built once when the class loads. The keywords repeat the operation id and the HTTP method
	 * with path that the parameters class sends.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Create Back in Stock Subscription")
		.icon("../../node.png")
		.shortDescription("Create Back In Stock Subscription")
		.fullDescription("""
			\t\t\t<p>Subscribe a profile to receive back in stock notifications. Check out <a href="https://developers.klaviyo.com/en/docs/how_to_set_up_custom_back_in_stock">our Back in Stock API guide</a> for more details.</p>
			<p>This endpoint is specifically designed to be called from server-side applications. To create subscriptions from client-side contexts, use <a href="https://developers.klaviyo.com/en/reference/create_client_back_in_stock_subscription">POST /client/back-in-stock-subscriptions</a>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
			<p><b>Scopes:</b>
			<tt>catalogs:write</tt>
			<tt>profiles:write</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_back_in_stock_subscription.json">OpenAPI Spec</a></p>
			""")
		.sinceVersion(5, 9, 0)
		.ports(ports -> ports
				.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
				.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
				.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
			)
		.model(model -> model.parametersClass(CreateBackInStockSubscriptionNodeParameters.class)
				.configure(HttpRequestNodeModel::configure)
				.execute(HttpRequestNodeModel::execute)
		)
		.nodeType(NodeType.Other)
		.keywords("create_back_in_stock_subscription", "POST /api/back-in-stock-subscriptions");

	/**
	 * Hands the shared definition to DefaultNodeFactory; the factory keeps no state of its own.
	 */
	public CreateBackInStockSubscriptionNodeFactory() {
		super(NODE);
	}
}
