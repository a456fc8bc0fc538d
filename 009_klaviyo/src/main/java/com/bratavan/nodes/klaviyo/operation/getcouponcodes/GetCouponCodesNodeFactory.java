/*
 * Declares a KNIME node that lists coupon codes with a GET request to the coupon-codes path, and
 * runs it through the shared HTTP request model. The static NODE holds the node's description,
 * ports and keywords, while GetCouponCodesNodeParameters supplies the request settings.
 * HttpRequestNodeModel's configure and execute methods do the work, and the configuration port
 * object is passed on unchanged to a second output for chaining.
 */
package com.bratavan.nodes.klaviyo.operation.getcouponcodes;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetCouponCodesNodeFactory extends DefaultNodeFactory {

    /**
     * Built once and shared by every factory instance; the description states that a coupon or
     * profile filter must be provided, so the request depends on a filter value set in the
     * parameters class.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Get Coupon Codes") //
        .icon("../../node.png") //
        .shortDescription("Get Coupon Codes") //
        .fullDescription(String.join("",
            "\t\t\t<p>Gets a list of coupon codes associated with a coupon/coupons or a profile/profiles.</p>\n", //
            "<p>A coupon/coupons or a profile/profiles must be provided as required filter params.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>\n", //
            "<p><b>Scopes:</b>\n<tt>coupon-codes:read</tt></p>\n", //
            "<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_coupon_codes.json\">OpenAPI Spec</a></p>\n")) //
        .sinceVersion(5,9,0) //
        .ports(p -> p //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)) //
        .model(m -> m //
        .parametersClass(GetCouponCodesNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute) //
        ).nodeType(NodeFactory.NodeType.Other) //
        .keywords("get_coupon_codes", "GET /api/coupon-codes"); //

    /**
     * Hands the shared NODE definition to DefaultNodeFactory; the factory keeps no other state, so
     * every instance describes the same node.
     */
    public GetCouponCodesNodeFactory() {
        super(NODE);
    }
}
