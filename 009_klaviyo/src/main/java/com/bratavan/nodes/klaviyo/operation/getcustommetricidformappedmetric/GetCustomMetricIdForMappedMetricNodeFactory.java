/*
 * Registers a node that sends a GET request for the custom metric linked to a mapped metric. One
 * static node definition declares a configuration input, a result table and a configuration
 * passthrough output. It binds GetCustomMetricIdForMappedMetricNodeParameters to the shared
 * request model's configure and execute steps, and the public constructor hands that definition to
 * the base factory.
 */
package com.bratavan.nodes.klaviyo.operation.getcustommetricidformappedmetric;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class GetCustomMetricIdForMappedMetricNodeFactory extends DefaultNodeFactory {

    @SuppressWarnings("javadoc")
    private static final DefaultNode NODE = DefaultNode.create()
      .name("Get Custom Metric Id for Mapped Metric")
      .icon("../../node.png")
      .shortDescription("Get Custom Metric ID for Mapped Metric")
      .fullDescription("""
\t\t\t<p>Get the ID of the custom metric for the given mapped metric.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
<p><b>Scopes:</b>
<tt>metrics:read</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_custom_metric_id_for_mapped_metric.json">OpenAPI Spec</a></p>
""")
      .sinceVersion(5,9,0)
      .ports(optionsPorts -> {
        // Port order is fixed here: the configuration port is the only input, and the outputs are
        // the result table first and then the configuration, declared as a passthrough so request
        // nodes can be chained.
        optionsPorts
          .addInputPort(
            "Configuration Input",
            "Configuration data.",
            ConfigPortObject.TYPE
          )
          .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
          .addOutputPort(
            "Configuration Output",
            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
            ConfigPortObject.TYPE
          );
      })
      .model(options -> {
        // The parameters class builds the request description in getRequestParams, and these
        // generic configure and execute steps are paired with it.
        options.parametersClass(GetCustomMetricIdForMappedMetricNodeParameters.class)
          .configure(HttpRequestNodeModel::configure)
          .execute(HttpRequestNodeModel::execute);
      })
      .nodeType(NodeFactory.NodeType.Other)
      .keywords("get_custom_metric_id_for_mapped_metric", "GET /api/mapped-metrics/{id}/relationships/custom-metric")
    ;

    /**
     * Every instance passes the same static definition, so all factory instances describe one
     * identical node.
     */
    public GetCustomMetricIdForMappedMetricNodeFactory() {
        super(NODE);
    }

}
