/*
 * Declares a KNIME node that deletes one coupon by sending a DELETE request through the shared
 * HTTP request model. The node definition is built once in a static field, and each factory
 * instance hands it to the superclass. Configuration and execution are delegated to
 * HttpRequestNodeModel, which reads the request shape from DeleteCouponNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.deletecoupon;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class DeleteCouponNodeFactory extends DefaultNodeFactory {

	/**
	 * The input and output configuration ports carry the same ConfigPortObject type, so this node
	 * can sit inside a chain of the extension's request nodes. The keywords repeat the operation
	 * id and the method with its path, so a search by either one finds the node.
	 */
	private static final DefaultNode NODE //
			= DefaultNode.create() //
			.name("Delete Coupon") //
			.icon("../../node.png") //
			.shortDescription("Delete Coupon") //
			.fullDescription("""
			\t\t\t<p>Delete the coupon with the given coupon ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
			<p><b>Scopes:</b>
			<tt>coupons:write</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/delete_coupon.json">OpenAPI Spec</a></p>
			""") //
			.sinceVersion(5, 9, 0) //
			.ports(ports -> ports //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; " + //
							"it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
							ConfigPortObject.TYPE)) //
			.model(model -> model //
					.parametersClass(DeleteCouponNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute)) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords("delete_coupon", "DELETE /api/coupons/{id}") //
			;

	/**
	 * Creates a new instance.
	 */
	public DeleteCouponNodeFactory() {
		super(NODE);
	}

}
