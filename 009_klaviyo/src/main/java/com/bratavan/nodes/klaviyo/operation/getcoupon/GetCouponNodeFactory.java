/*
 * Registers the "Get Coupon" node: one static definition sets its name, description, ports and
 * search keywords, and hands configuration and execution to the shared HttpRequestNodeModel
 * handlers, with GetCouponNodeParameters as the settings class. The node reads configuration data
 * on its input and writes the request result as a table. It passes the same configuration on to
 * its second output, so nodes can be chained.
 */
package com.bratavan.nodes.klaviyo.operation.getcoupon;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetCouponNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance, so all nodes from this
     * factory carry the same description and port layout.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Coupon")
            .icon("../../node.png")
            .shortDescription("Get Coupon")
            .fullDescription("""
                            \t\t\t<p>Get a specific coupon with the given coupon ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
                            <p><b>Scopes:</b>
                            <tt>coupons:read</tt></p>
                            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_coupon.json">OpenAPI Spec</a></p>
                            """)
            .sinceVersion(5, 9, 0)
            .ports(p -> p
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            )
            .model(m -> m
                    .parametersClass(GetCouponNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("get_coupon", "GET /api/coupons/{id}");

    /**
     * The no-argument constructor only hands the prebuilt definition to the base factory.
     */
    public GetCouponNodeFactory() {
        super(NODE);
    }
}
