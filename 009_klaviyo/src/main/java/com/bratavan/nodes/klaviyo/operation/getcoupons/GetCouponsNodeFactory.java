/*
 * Declares a KNIME node that lists coupons with a GET request to /api/coupons. The static NODE
 * description wires one configuration input, a result table and a configuration passthrough output
 * to GetCouponsNodeParameters for settings and to HttpRequestNodeModel's configure and execute for
 * the work, and the factory only hands that prebuilt description to DefaultNodeFactory.
 */
package com.bratavan.nodes.klaviyo.operation.getcoupons;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetCouponsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. Ports are listed in
     * the order they are added. The keywords repeat the operation id and the HTTP route so the
     * node can be found by either.
     */
    private static final DefaultNode NODE = //
        DefaultNode.create() //
            .name("Get Coupons") //
            .icon("../../node.png") //
            .shortDescription("Get Coupons") //
            .fullDescription("""
                \t\t\t<p>Get all coupons in an account.</p>
                <p>To learn more, see our <a href="https://developers.klaviyo.com/en/docs/use_klaviyos_coupons_api">Coupons API guide</a>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
                <p><b>Scopes:</b>
                <tt>coupons:read</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_coupons.json">OpenAPI Spec</a></p>
                """) //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE)) //
            .model(model -> model //
                .parametersClass(GetCouponsNodeParameters.class) //
                .configure(HttpRequestNodeModel::configure) //
                .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords(new String[]{"get_coupons", "GET /api/coupons"});

    /**
     * Public no-argument constructor through which the platform creates the factory; it passes the
     * shared description unchanged.
     */
    public GetCouponsNodeFactory() {
        super(NODE);
    }

}
