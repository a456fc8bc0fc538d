/*
 * Describes a node that sends a GET request for the custom metric behind a mapped metric, using a
 * single static DefaultNode description. The node reads a configuration port and emits a result
 * table. It also passes the same configuration through on a second output so that nodes can be
 * chained. Both configure and execute go to the shared HttpRequestNodeModel methods. Those methods
 * read their settings from GetCustomMetricForMappedMetricNodeParameters, declared in the same
 * package.
 */
package com.bratavan.nodes.klaviyo.operation.getcustommetricformappedmetric;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Get the custom metric for the given mapped metric ID (if applicable).
 */
public final class GetCustomMetricForMappedMetricNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. Ports are added in the
     * order written: the configuration input, then the result table, then the configuration
     * passthrough. The keywords hold the operation id and the HTTP path so that both can be found
     * by search.
     */
    private static final DefaultNode NODE = DefaultNode //
            .create() //
            .name("Get Custom Metric for Mapped Metric") //
            .icon("../../node.png") //
            .shortDescription("Get Custom Metric for Mapped Metric") //
            .fullDescription("""
                    			<p>Get the custom metric for the given mapped metric ID (if applicable).<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
                    <p><b>Scopes:</b>
                    <tt>metrics:read</tt></p>
                    <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_custom_metric_for_mapped_metric.json">OpenAPI Spec</a></p>
                    """) //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.",
                            ConfigPortObject.TYPE) //
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(GetCustomMetricForMappedMetricNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("get_custom_metric_for_mapped_metric",
                    "GET /api/mapped-metrics/{id}/custom-metric");

    /**
     * Hands the shared static description to DefaultNodeFactory, so a factory instance holds no
     * state of its own.
     */
    public GetCustomMetricForMappedMetricNodeFactory() {
        super(NODE);
    }

}
