/*
 * Defines a node that sends a GET request to the coupon-code bulk-create jobs endpoint and outputs
 * the result table. Its one configuration input passes through unchanged to a second output so
 * nodes can be chained. Configure and execute are the shared HttpRequestNodeModel handlers, and
 * GetBulkCreateCouponCodeJobsNodeParameters supplies the request settings.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatecouponcodejobs;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetBulkCreateCouponCodeJobsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and reused by every factory instance. The model step only
     * names the parameters class and the shared handlers, so this factory holds no request details
     * of its own.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Bulk Create Coupon Code Jobs")
            .icon("../../node.png")
            .shortDescription("Get Bulk Create Coupon Code Jobs")
            .fullDescription("""
                            \t\t\t<p>Get all coupon code bulk create jobs.</p>
                            <p>Returns a maximum of 100 jobs per request.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
                            <p><b>Scopes:</b>
                            <tt>coupon-codes:read</tt></p>
                            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_create_coupon_code_jobs.json">OpenAPI Spec</a></p>
                            """)
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(GetBulkCreateCouponCodeJobsNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("get_bulk_create_coupon_code_jobs", "GET /api/coupon-code-bulk-create-jobs");

    /**
     * Hands the shared static definition to DefaultNodeFactory, so instances differ in nothing.
     */
    public GetBulkCreateCouponCodeJobsNodeFactory() {
        super(NODE);
    }
}
