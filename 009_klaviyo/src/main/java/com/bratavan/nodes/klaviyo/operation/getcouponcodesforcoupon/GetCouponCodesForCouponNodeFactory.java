/*
 * Defines the node that lists the coupon codes belonging to one coupon, built declaratively
 * through the DefaultNode builder. The node takes a configuration port in and gives a result table
 * plus the same configuration port out. Its model reads settings from
 * GetCouponCodesForCouponNodeParameters and hands both configure and execute to the shared
 * HttpRequestNodeModel, so this node has no request logic of its own.
 */
package com.bratavan.nodes.klaviyo.operation.getcouponcodesforcoupon;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetCouponCodesForCouponNodeFactory extends DefaultNodeFactory {

    /**
     * Built once per class load and shared by every factory instance, since the constructor only
     * hands this object to the superclass. The port order here (one input, then the table, then
     * the passthrough output) is the order the node's ports appear in.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Get Coupon Codes for Coupon").icon("../../node.png") //
        .shortDescription("Get Coupon Codes for Coupon") //
        .fullDescription("""
                \t\t\t<p>Gets a list of coupon codes associated with the given coupon id<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
                <p><b>Scopes:</b>
                <tt>coupon-codes:read</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_coupon_codes_for_coupon.json">OpenAPI Spec</a></p>
                """) //
        .sinceVersion(5, 9, 0) //
        .ports(p -> p.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)) //
        .model(m -> m
            .parametersClass(GetCouponCodesForCouponNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("get_coupon_codes_for_coupon", "GET /api/coupons/{id}/coupon-codes");

    /**
     * The no-argument constructor lets the platform create the factory reflectively, and it passes
     * in the prebuilt NODE.
     */
    public GetCouponCodesForCouponNodeFactory() {
        super(NODE);
    }
}
