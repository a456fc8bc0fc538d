/*
 * Registers a KNIME node that sends a PATCH request to update one coupon. Request building is
 * delegated to UpdateCouponNodeParameters, and configuration and execution go to the shared HTTP
 * request model. A single static node definition is shared by every factory instance, and the
 * configuration port is passed straight through for chaining.
 */
package com.bratavan.nodes.klaviyo.operation.updatecoupon;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for Update Coupon.
 *
 * @see UpdateCouponNodeParameters node parameters
 */
public final class UpdateCouponNodeFactory extends DefaultNodeFactory {

    /**
     * Keywords carry both the operation ID and the method with its path, so a search for either
     * finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Update Coupon")
        .icon("../../node.png")
        .shortDescription("Update Coupon")
        .fullDescription("""
			\t\t\t<p><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
			<p><b>Scopes:</b>
			<tt>coupons:write</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_coupon.json">OpenAPI Spec</a></p>
			""")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(UpdateCouponNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeType.Other)//
        .keywords("update_coupon", "PATCH /api/coupons/{id}");

    /**
     * Passes the shared definition to the superclass; instances add no state.
     */
    public UpdateCouponNodeFactory() {
        super(NODE);
    }
}
