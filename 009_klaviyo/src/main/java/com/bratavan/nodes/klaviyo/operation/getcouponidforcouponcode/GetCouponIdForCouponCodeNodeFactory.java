/*
 * Declares the node that fetches only the coupon relationship of a coupon code, through GET
 * /api/coupon-codes/{id}/relationships/coupon. Configure and execute are the shared
 * HttpRequestNodeModel methods, so the endpoint details come from
 * GetCouponIdForCouponCodeNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getcouponidforcouponcode;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the Get Coupon Id for Coupon Code node.
 */
@SuppressWarnings("restriction")
public final class GetCouponIdForCouponCodeNodeFactory extends DefaultNodeFactory {

	/**
	 * A single static definition reused by every factory instance. Its ports are the configuration
	 * input, the result table and the configuration passthrough, in that order, so the node can
	 * sit in a chain of request nodes that share one configuration.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Get Coupon Id for Coupon Code") //
			.icon("../../node.png") //
			.shortDescription("Get Coupon ID for Coupon Code") //
			.fullDescription("""
					\t\t\t<p>Gets the coupon relationship associated with the given coupon code id<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
					<p><b>Scopes:</b>
					<tt>coupons:read</tt></p>
					<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_coupon_id_for_coupon_code.json">OpenAPI Spec</a></p>
					""") //
			.sinceVersion(5, 9, 0) //
			.ports(ports -> ports //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE)) //
			.model(model -> model //
					.parametersClass(GetCouponIdForCouponCodeNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute)) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords("get_coupon_id_for_coupon_code", "GET /api/coupon-codes/{id}/relationships/coupon");

	/**
	 * Passes the static definition to DefaultNodeFactory and keeps no state.
	 */
	public GetCouponIdForCouponCodeNodeFactory() {
		super(NODE);
	}

}
