/*
 * Declares a Klaviyo "Update Coupon Code" node for KNIME from one static description: a
 * configuration input port, a result table, and a configuration output that passes the input
 * through so nodes can be chained. Configuring and executing are both handed to the shared static
 * methods of HttpRequestNodeModel. Those methods are parameterized by
 * UpdateCouponCodeNodeParameters, which supplies the actual request.
 */
package com.bratavan.nodes.klaviyo.operation.updatecouponcode;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class UpdateCouponCodeNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every factory instance. The keywords list the
     * operation id and the HTTP route so a search on either finds this node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Update Coupon Code")
            .icon("../../node.png")
            .shortDescription("Update Coupon Code")
            .fullDescription("""
            \t\t\t<p>Updates a coupon code specified by the given identifier synchronously. We allow updating the 'status' and
            'expires_at' of coupon codes.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
            <p><b>Scopes:</b>
            <tt>coupon-codes:write</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_coupon_code.json">OpenAPI Spec</a></p>
            """)
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            )
            .model(model -> model
                    .parametersClass(UpdateCouponCodeNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[] {"update_coupon_code", "PATCH /api/coupon-codes/{id}"});

    /**
     * Each instance hands the same static description to DefaultNodeFactory, so no per-instance
     * state exists.
     */
    public UpdateCouponCodeNodeFactory() {
        super(NODE);
    }
}
