/*
 * Defines a node for the GET route that lists the flows triggered by a given metric. It has the
 * same layout as the list-triggered node but uses a different route, parameters class and
 * keywords. Configure and execute both call HttpRequestNodeModel. The model works from
 * GetIdsForFlowsTriggeredByMetricNodeParameters, which supplies the id, revision and result
 * format.
 */
package com.bratavan.nodes.klaviyo.operation.getidsforflowstriggeredbymetric;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetIdsForFlowsTriggeredByMetricNodeFactory extends DefaultNodeFactory {
    /**
     * Static and built once per class load. Adding the ports in this order fixes the configuration
     * input at index 0, the result table at output 0 and the configuration copy at output 1.
     */
    private static final DefaultNode NODE = DefaultNode.create().name("Get Ids for Flows Triggered by Metric")
            .icon("../../node.png").shortDescription("Get IDs for Flows Triggered by Metric")
            .fullDescription(
                    "\t\t\t<p>Get the IDs of all flows where the given metric is being used as the trigger.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>\n<p><b>Scopes:</b>\n<tt>flows:read</tt>\n<tt>metrics:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_ids_for_flows_triggered_by_metric.json\">OpenAPI Spec</a></p>\n")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(GetIdsForFlowsTriggeredByMetricNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[] { "get_ids_for_flows_triggered_by_metric",
                    "GET /api/metrics/{id}/relationships/flow-triggers" });

    /**
     * Hands the shared static definition to the superclass and does no per-instance setup.
     */
    public GetIdsForFlowsTriggeredByMetricNodeFactory() {
        super(NODE);
    }
}
