/*
 * Declares a KNIME node that deletes a single coupon code with a DELETE request, using the same
 * generic HTTP model as the other operation nodes. The static node definition is shared by every
 * factory instance through the superclass constructor. Both configure and execute go to
 * HttpRequestNodeModel, which builds its request from DeleteCouponCodeNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.deletecouponcode;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class DeleteCouponCodeNodeFactory extends DefaultNodeFactory {

	/**
	 * The configuration output mirrors the configuration input, so several request nodes can be
	 * chained in a row. The layout of the result table depends on the result format chosen in the
	 * parameters.
	 */
	private static final DefaultNode NODE //
			= DefaultNode.create() //
			.name("Delete Coupon Code") //
			.icon("../../node.png") //
			.shortDescription("Delete Coupon Code") //
			.fullDescription("""
			\t\t\t<p>Deletes a coupon code specified by the given identifier synchronously. If a profile has been assigned to the
			coupon code, an exception will be raised<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
			<p><b>Scopes:</b>
			<tt>coupon-codes:write</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/delete_coupon_code.json">OpenAPI Spec</a></p>
			""") //
			.sinceVersion(5, 9, 0) //
			.ports(ports -> ports //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; " + //
							"it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
							ConfigPortObject.TYPE)) //
			.model(model -> model //
					.parametersClass(DeleteCouponCodeNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute)) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords("delete_coupon_code", "DELETE /api/coupon-codes/{id}") //
			;

	/**
	 * Creates a new instance.
	 */
	public DeleteCouponCodeNodeFactory() {
		// Passing the prebuilt definition means no per-instance setup happens here.
		super(NODE);
	}

}
