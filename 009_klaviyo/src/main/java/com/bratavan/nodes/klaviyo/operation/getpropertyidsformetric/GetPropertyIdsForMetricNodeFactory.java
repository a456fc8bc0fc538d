/*
 * Registers a node that sends a GET request for the metric-properties relationship of one metric
 * and returns the result as a table. A single DefaultNode description is built once in a static
 * field and handed to the superclass constructor. That description links the parameters class to
 * HttpRequestNodeModel's configure and execute steps, which do the actual work. The request is fed
 * by a configuration input port, and the same configuration is passed on through a second output
 * port so further nodes can be chained after the result table.
 */
package com.bratavan.nodes.klaviyo.operation.getpropertyidsformetric;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetPropertyIdsForMetricNodeFactory extends DefaultNodeFactory {

    /**
     * The keywords hold both the operation id and the HTTP route, so node search finds the node by
     * either one.
     */
    private static final DefaultNode NODE = DefaultNode.create().name("Get Property Ids for Metric")
            .icon("../../node.png").shortDescription("Get Property IDs for Metric")
            .fullDescription("""
                        \t\t\t<p>Get the IDs of metric properties for the given metric.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt></p>
                        <p><b>Scopes:</b>
                        <tt>metrics:read</tt></p>
                        <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_property_ids_for_metric.json">OpenAPI Spec</a></p>
                        """)
            .sinceVersion(5, 9, 0)
            .ports(portConfigBuilder -> portConfigBuilder
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as"
                                    + " passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(modelConfigBuilder -> modelConfigBuilder.parametersClass(GetPropertyIdsForMetricNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("get_property_ids_for_metric", "GET /api/metrics/{id}/relationships/metric-properties");

    /**
     * Every instance reuses the one NODE built at class load, so the description is never rebuilt
     * per factory.
     */
    public GetPropertyIdsForMetricNodeFactory() {
        super(NODE);
    }

}
