/*
 * Declares the node that sends a GET request to the Klaviyo endpoint
 * /api/metric-properties/{id}/metric. A single static DefaultNode holds the node's name, help
 * text, ports, keywords and model wiring, and the factory passes it to its superclass. The node
 * has one configuration input, one result table output, and a configuration output that passes the
 * input through. Configure and execute both go to the shared HttpRequestNodeModel, which works
 * with GetMetricForMetricPropertyNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricformetricproperty;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetMetricForMetricPropertyNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads, so every factory instance shares this node definition. The
     * keywords hold the operation id and the method with its path, so searches on either find the
     * node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Metric for Metric Property")
        .icon("../../node.png")
        .shortDescription("Get Metric for Metric Property")
        .fullDescription("""
                \t\t\t<p>Get the metric for the given metric property ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt></p>
                <p><b>Scopes:</b>
                <tt>metrics:read</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_metric_for_metric_property.json">OpenAPI Spec</a></p>
                """)
        .sinceVersion(5, 9, 0)
        .ports(p -> p.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
               .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
               .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
        .model(model -> model.parametersClass(GetMetricForMetricPropertyNodeParameters.class)
                       .configure(HttpRequestNodeModel::configure)
                       .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords(new String[]{"get_metric_for_metric_property", "GET /api/metric-properties/{id}/metric"});

    public GetMetricForMetricPropertyNodeFactory()
    {
        // The only thing the constructor does is hand the shared definition to DefaultNodeFactory.
        super(NODE);
    }

}
