/*
 * Builds the node definition for listing the metrics of one custom metric and hands it to the
 * KNIME default-node framework. One static NODE holds the ports, description, parameter class and
 * model callbacks, and every factory instance reuses it. Configuration and execution go to the
 * shared HttpRequestNodeModel, while GetMetricsForCustomMetricNodeParameters supplies the request
 * details.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricsforcustommetric;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetMetricsForCustomMetricNodeFactory extends DefaultNodeFactory {
    /**
     * The ports are one configuration input, one result table and one configuration output. Their
     * declaration order fixes the port indices the shared model sees. The keywords repeat the
     * operation id and route that the parameters class uses.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Get Metrics for Custom Metric") //
        .icon("../../node.png") //
        .shortDescription("Get Metrics for Custom Metric") //
        .fullDescription("""
                \t\t\t<p>Get all metrics for the given custom metric ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
                <p><b>Scopes:</b>
                <tt>metrics:read</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_metrics_for_custom_metric.json">OpenAPI Spec</a></p>
                """) //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input",
                "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for "
                    + "sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(GetMetricsForCustomMetricNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("get_metrics_for_custom_metric", "GET /api/custom-metrics/{id}/metrics");

    /**
     * Passes the shared static NODE, so no per-instance node state exists.
     */
    public GetMetricsForCustomMetricNodeFactory() {
        super(NODE);
    }
}
