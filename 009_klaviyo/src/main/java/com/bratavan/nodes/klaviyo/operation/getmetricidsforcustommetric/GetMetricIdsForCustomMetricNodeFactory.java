/*
 * Defines a KNIME node that sends a GET request for the metric IDs linked to one custom metric. A
 * single static NODE description declares the node's ports and its help text. Configure and
 * execute are delegated to HttpRequestNodeModel, which takes its settings from
 * GetMetricIdsForCustomMetricNodeParameters. The configuration input is also passed through
 * unchanged, so several such nodes can be chained in a row.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricidsforcustommetric;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetMetricIdsForCustomMetricNodeFactory extends DefaultNodeFactory {

    /**
     * NODE is built once, when the class loads, and every factory instance shares it. The order of
     * ports fixes their indices: input 0 is configuration, output 0 is the result table and output
     * 1 is the passthrough configuration. The keywords include both the operation id and the HTTP
     * route, so a search on either one finds this node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Metric Ids for Custom Metric")
        .icon("../../node.png")
        .shortDescription("Get Metric IDs for Custom Metric")
        .fullDescription("""
            \t\t\t<p>Get all metrics for the given custom metric ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
            <p><b>Scopes:</b>
            <tt>metrics:read</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_metric_ids_for_custom_metric.json">OpenAPI Spec</a></p>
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
        .model(model -> model.parametersClass(GetMetricIdsForCustomMetricNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("get_metric_ids_for_custom_metric", "GET /api/custom-metrics/{id}/relationships/metrics");

    /**
     * Gives the shared NODE description to DefaultNodeFactory; this class has no state of its own.
     */
    public GetMetricIdsForCustomMetricNodeFactory() {
        super(NODE);
    }
}
