/*
 * Declares a node that sends a POST to /api/coupon-codes. The definition is built once into a
 * static field and handed to the framework by the constructor. It names the parameters class that
 * shapes the request and sends both configure and execute to the shared HttpRequestNodeModel
 * methods. The node takes a configuration port in, emits a result table, and passes the same
 * configuration out so that request nodes can be chained in sequence.
 */
package com.bratavan.nodes.klaviyo.operation.createcouponcode;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CreateCouponCodeNodeFactory extends DefaultNodeFactory {

	/**
	 * Shared by every factory instance. The keywords add the operation id and the method with its
	 * path, so the node can be found by either one.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Create Coupon Code")  //
			.icon("../../node.png")
			.shortDescription("Create Coupon Code")
			.fullDescription("\t\t\t<p>Synchronously creates a coupon code for the given coupon.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>\n" + 
					"<p><b>Scopes:</b>\n" + 
					"<tt>coupon-codes:write</tt></p>\n<p>" + 
					"<a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_coupon_code.json\">OpenAPI Spec</a></p>\n")
			.sinceVersion(5, 9, 0)
			.ports(p -> p //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; " + //
							"it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE))
			.model(m -> m
					.parametersClass(CreateCouponCodeNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
			.keywords("create_coupon_code", "POST /api/coupon-codes");

	/**
	 * Passes the prebuilt definition to DefaultNodeFactory, which needs no further setup here.
	 */
	public CreateCouponCodeNodeFactory() {
		super(NODE);
	}

}
