/*
 * Registers a KNIME node that sends a GET to the metric flow-triggers path by building one static
 * DefaultNode description and passing it to the DefaultNodeFactory constructor. The node takes a
 * configuration port object and returns a result table plus the same configuration object for
 * chaining. Dialog settings come from GetFlowsTriggeredByMetricNodeParameters, while configure and
 * execute are both delegated to the shared static methods in HttpRequestNodeModel.
 */
package com.bratavan.nodes.klaviyo.operation.getflowstriggeredbymetric;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class GetFlowsTriggeredByMetricNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance; the keywords hold both
     * the operation id and the method with its path, so a search for either finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Flows Triggered by Metric")
            .icon("../../node.png")
            .shortDescription("Get Flows Triggered by Metric")
            .fullDescription("""
                    			<p>Get all flows where the given metric is being used as the trigger.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
                    <p><b>Scopes:</b>
                    <tt>flows:read</tt>
                    <tt>metrics:read</tt></p>
                    <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_flows_triggered_by_metric.json">OpenAPI Spec</a></p>
                    """)
            .sinceVersion(5, 9, 0)
            .ports(p -> p
                    .addInputPort("Configuration Input",
                            "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(m -> m.parametersClass(GetFlowsTriggeredByMetricNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("get_flows_triggered_by_metric", "GET /api/metrics/{id}/flow-triggers");

    public GetFlowsTriggeredByMetricNodeFactory() {
        super(NODE);
    }

}
