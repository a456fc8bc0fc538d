/*
 * Declares a node that fetches one mapped metric by id through GET /api/mapped-metrics/{id}. The
 * whole node definition is built once as a static value and handed to the default factory.
 * Configure and execute both go to HttpRequestNodeModel, which takes the request details from
 * GetMappedMetricNodeParameters. The node has a configuration input, a result table, and a
 * configuration output that passes the input through so further request nodes can be chained.
 */
package com.bratavan.nodes.klaviyo.operation.getmappedmetric;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the Get Mapped Metric node.
 */
@SuppressWarnings("restriction")
public final class GetMappedMetricNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by all factory instances. The port order is
     * configuration input, then result table, then configuration output.
     */
    private static final DefaultNode NODE = DefaultNode.create().name("Get Mapped Metric").icon("../../node.png")
            .shortDescription("Get Mapped Metric")
            .fullDescription("""
        			<p>Get the mapped metric with the given ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
        <p><b>Scopes:</b>
        <tt>metrics:read</tt></p>
        <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_mapped_metric.json">OpenAPI Spec</a></p>
        """)
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(GetMappedMetricNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[]{ "get_mapped_metric", "GET /api/mapped-metrics/{id}" });

    /**
     * Each instance is backed by the same static definition.
     */
    public GetMappedMetricNodeFactory() {
        super(NODE);
    }

}
