/*
 * Defines a KNIME node that fetches one coupon code bulk create job by its ID through a GET
 * request. The static definition ties the parameters class to the shared HttpRequestNodeModel
 * configure and execute methods. It declares a configuration input, a result table and a
 * configuration output that passes the input through so nodes can be chained.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatecouponcodesjob;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetBulkCreateCouponCodesJobNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The call order of
	 * addOutputTable and addOutputPort puts the result table at output index 0 and the
	 * configuration pass-through at index 1.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
	        .name("Get Bulk Create Coupon Codes Job")
	        .icon("../../node.png")
	        .shortDescription("Get Bulk Create Coupon Codes Job")
			.fullDescription("""
					\t\t\t<p>Get a coupon code bulk create job with the given job ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
					<p><b>Scopes:</b>
					<tt>coupon-codes:read</tt></p>
					<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_create_coupon_codes_job.json">OpenAPI Spec</a></p>
					""")
			.sinceVersion(5, 9, 0)
	        .ports(ports -> ports
	                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
	                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
	                .addOutputPort("Configuration Output",
	                        "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
	                        ConfigPortObject.TYPE)
	        )
	        .model(model -> model
	                .parametersClass(GetBulkCreateCouponCodesJobNodeParameters.class)
	                .configure(HttpRequestNodeModel::configure)
	                .execute(HttpRequestNodeModel::execute)
	        )
	        .nodeType(NodeFactory.NodeType.Other)
			.keywords("get_bulk_create_coupon_codes_job", "GET /api/coupon-code-bulk-create-jobs/{job_id}");

	public GetBulkCreateCouponCodesJobNodeFactory() {
		// Hands the shared static definition to the base factory, so no per-instance node
		// definition is built.
		super(NODE);
	}
}
