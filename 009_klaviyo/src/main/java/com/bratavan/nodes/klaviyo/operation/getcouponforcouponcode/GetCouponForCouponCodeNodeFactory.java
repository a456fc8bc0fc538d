/*
 * Declares the metadata, ports and model wiring of a node that fetches the coupon linked to a
 * coupon code through GET /api/coupon-codes/{id}/coupon. Configure and execute are the shared
 * HttpRequestNodeModel methods. Everything specific to this endpoint therefore lives in
 * GetCouponForCouponCodeNodeParameters, which the model is told to use.
 */
package com.bratavan.nodes.klaviyo.operation.getcouponforcouponcode;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the Get Coupon for Coupon Code node.
 */
@SuppressWarnings("restriction")
public final class GetCouponForCouponCodeNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once and shared by every factory instance. The port order is configuration input, then
	 * result table, then the configuration handed on, so request nodes can be chained on a single
	 * configuration line.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Get Coupon for Coupon Code") //
			.icon("../../node.png") //
			.shortDescription("Get Coupon For Coupon Code") //
			.fullDescription("""
					\t\t\t<p>Get the coupon associated with a given coupon code ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
					<p><b>Scopes:</b>
					<tt>coupons:read</tt></p>
					<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_coupon_for_coupon_code.json">OpenAPI Spec</a></p>
					""") //
			.sinceVersion(5, 9, 0) //
			.ports(ports -> ports //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE)) //
			.model(model -> model //
					.parametersClass(GetCouponForCouponCodeNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute)) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords("get_coupon_for_coupon_code", "GET /api/coupon-codes/{id}/coupon");

	/**
	 * Hands the static node definition to DefaultNodeFactory and keeps no state of its own.
	 */
	public GetCouponForCouponCodeNodeFactory() {
		super(NODE);
	}

}
