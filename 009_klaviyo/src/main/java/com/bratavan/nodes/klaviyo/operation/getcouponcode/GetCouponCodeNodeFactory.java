/*
 * Registers the "Get Coupon Code" node: one static definition sets its name, description, ports
 * and search keywords, and the shared HttpRequestNodeModel handlers configure and execute it, with
 * GetCouponCodeNodeParameters as the settings class. The node reads configuration data on its
 * input and writes the request result as a table. It forwards the unchanged configuration on its
 * second output so nodes can be chained.
 */
package com.bratavan.nodes.klaviyo.operation.getcouponcode;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetCouponCodeNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance; the keywords let the
     * node be found by its operation id or by its method and path.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Coupon Code")
            .icon("../../node.png")
            .shortDescription("Get Coupon Code")
            .fullDescription("""
                            \t\t\t<p>Returns a Coupon Code specified by the given identifier.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
                            <p><b>Scopes:</b>
                            <tt>coupon-codes:read</tt></p>
                            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_coupon_code.json">OpenAPI Spec</a></p>
                            """)
            .sinceVersion(5, 9, 0)
            .ports(p -> p
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            )
            .model(m -> m
                    .parametersClass(GetCouponCodeNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("get_coupon_code", "GET /api/coupon-codes/{id}");

    /**
     * The no-argument constructor only passes the prebuilt definition to the base factory.
     */
    public GetCouponCodeNodeFactory() {
        super(NODE);
    }
}
