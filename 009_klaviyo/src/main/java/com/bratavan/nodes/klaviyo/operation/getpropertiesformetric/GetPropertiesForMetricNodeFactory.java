/*
 * Declares the node that fetches the properties of one metric, with a configuration input, a
 * result table and a configuration output. Settings come from
 * GetPropertiesForMetricNodeParameters, while configure and execute run the shared
 * HttpRequestNodeModel handlers. The factory only supplies this prebuilt definition to
 * DefaultNodeFactory.
 */
package com.bratavan.nodes.klaviyo.operation.getpropertiesformetric;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetPropertiesForMetricNodeFactory extends DefaultNodeFactory {

    /**
     * Created once in the static initializer and shared by all factory instances. The operation id
     * and the route are both registered as keywords.
     */
    private static final DefaultNode NODE = DefaultNode //
        .create() //
        .name("Get Properties for Metric")
        .icon("../../node.png") //
        .shortDescription("Get Properties for Metric") //
        .fullDescription("""
                \t\t\t<p>Get the metric properties for the given metric ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt></p>
                <p><b>Scopes:</b>
                <tt>metrics:read</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_properties_for_metric.json">OpenAPI Spec</a></p>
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
            .parametersClass(GetPropertiesForMetricNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("get_properties_for_metric",
            "GET /api/metrics/{id}/metric-properties");

    /**
     * Node factory
     */
    public GetPropertiesForMetricNodeFactory() {
        // Each instance passes the same static definition, so no per-instance setup takes place.
        super(NODE);
    }
}
