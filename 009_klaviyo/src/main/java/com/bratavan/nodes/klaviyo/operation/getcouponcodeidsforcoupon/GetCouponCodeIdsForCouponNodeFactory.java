/*
 * Declares a KNIME node that sends a GET request to the coupon-code relationships path of one
 * coupon. The node metadata, ports and keywords are built once into the static NODE.
 * GetCouponCodeIdsForCouponNodeParameters turns the dialog settings into the request, and
 * HttpRequestNodeModel's configure and execute methods run it. The configuration port object goes
 * from the input to a second output so nodes can be chained, while the result table's columns
 * depend on the chosen Result Format.
 */
package com.bratavan.nodes.klaviyo.operation.getcouponcodeidsforcoupon;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetCouponCodeIdsForCouponNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance; the keywords hold both
     * the operation id and the method with its path, so a search for either one finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Get Coupon Code Ids for Coupon") //
        .icon("../../node.png") //
        .shortDescription("Get Coupon Code IDs for Coupon") //
        .fullDescription(String.join("",
            "\t\t\t<p>Gets a list of coupon code relationships associated with the given coupon id<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>\n", //
            "<p><b>Scopes:</b>\n<tt>coupon-codes:read</tt></p>\n", //
            "<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_coupon_code_ids_for_coupon.json\">OpenAPI Spec</a></p>\n")) //
        .sinceVersion(5,9,0) //
        .ports(p -> p //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)) //
        .model(m -> m //
            .parametersClass(GetCouponCodeIdsForCouponNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute) //
        ).nodeType(NodeFactory.NodeType.Other) //
        .keywords("get_coupon_code_ids_for_coupon", "GET /api/coupons/{id}/relationships/coupon-codes"); //

    /**
     * Passes the shared NODE definition to DefaultNodeFactory, so the factory keeps no state of
     * its own.
     */
    public GetCouponCodeIdsForCouponNodeFactory() {
        super(NODE);
    }
}
