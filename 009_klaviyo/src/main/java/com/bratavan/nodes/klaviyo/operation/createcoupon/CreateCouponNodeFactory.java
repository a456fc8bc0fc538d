/*
 * Declares the Create Coupon node through one static node description with a configuration input,
 * a result table and a configuration passthrough output. Its configure and execute steps go to the
 * shared HTTP request model, while CreateCouponNodeParameters supplies the POST request to the
 * coupons path.
 */
package com.bratavan.nodes.klaviyo.operation.createcoupon;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings({"restriction", "hiding"})
public final class CreateCouponNodeFactory extends DefaultNodeFactory {

    // Created once at class load and shared by all instances; the keywords list the operation id
    // and the method with its path, so a search for either finds the node.
    private static final DefaultNode NODE = DefaultNode
            .create() //
            .name("Create Coupon") //
            .icon("../../node.png") //
            .shortDescription("Create Coupon") //
            .fullDescription("""
						\t\t\t<p>Creates a new coupon.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
						<p><b>Scopes:</b>
						<tt>coupons:write</tt></p>
						<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_coupon.json">OpenAPI Spec</a></p>
						""") //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)) //
            .model(model -> model
                    .parametersClass(CreateCouponNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("create_coupon", "POST /api/coupons");

    // Hands the shared NODE to the base factory; instances carry no state of their own.
    public CreateCouponNodeFactory() {
        super(NODE);
    }
}
