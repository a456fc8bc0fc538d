/*
 * Defines a KNIME node that fetches a single metric property by its ID with a GET request. Its
 * static NODE description has one configuration input, a result table and a passthrough
 * configuration output. Configure and execute are delegated to HttpRequestNodeModel, which builds
 * the request from GetMetricPropertyNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricproperty;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetMetricPropertyNodeFactory extends DefaultNodeFactory {

    /**
     * Created once and shared by all instances. The port order fixes the indices the model sees:
     * input 0 is configuration, output 0 is the table and output 1 is the passthrough. The
     * keywords let node search match on either the operation id or the route.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Metric Property")
        .icon("../../node.png")
        .shortDescription("Get Metric Property")
        .fullDescription("""
            \t\t\t<p>Get a metric property with the given metric property ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt></p>
            <p><b>Scopes:</b>
            <tt>metrics:read</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_metric_property.json">OpenAPI Spec</a></p>
            """)
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
                .addInputPort("Configuration Input", "Configuration data.",
                    ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output", """
                        Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining \
                        nodes to declutter your workflow connections).""",
                    ConfigPortObject.TYPE))
        .model(model -> model.parametersClass(GetMetricPropertyNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("get_metric_property", "GET /api/metric-properties/{id}");

    /**
     * Gives the shared NODE to DefaultNodeFactory; the factory keeps no other state.
     */
    public GetMetricPropertyNodeFactory() {
        super(NODE);
    }
}
