/*
 * Registers a node that requests all custom metrics of an account with GET /api/custom-metrics. A
 * single static node definition declares one configuration input, a result table output and a
 * configuration passthrough output. It pairs GetCustomMetricsNodeParameters with the shared
 * request model's configure and execute steps, and the constructor hands that definition to the
 * base factory.
 */
package com.bratavan.nodes.klaviyo.operation.getcustommetrics;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class GetCustomMetricsNodeFactory extends DefaultNodeFactory {

    @SuppressWarnings("javadoc")
    private static final DefaultNode NODE = DefaultNode.create()
      .name("Get Custom Metrics")
      .icon("../../node.png")
      .shortDescription("Get Custom Metrics")
      .fullDescription("""
\t\t\t<p>Get all custom metrics in an account.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
<p><b>Scopes:</b>
<tt>metrics:read</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_custom_metrics.json">OpenAPI Spec</a></p>
""")
      .sinceVersion(5,9,0)
      .ports(optionsPorts -> {
        // The configuration input feeds the request. The second output is declared to pass the
        // configuration on, so several request nodes can be chained.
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
        // Request details come from the parameters class, and the configure and execute steps are
        // the same generic ones the mapped-metric node uses.
        options.parametersClass(GetCustomMetricsNodeParameters.class)
          .configure(HttpRequestNodeModel::configure)
          .execute(HttpRequestNodeModel::execute);
      })
      .nodeType(NodeFactory.NodeType.Other)
      .keywords("get_custom_metrics", "GET /api/custom-metrics")
    ;

    /**
     * Each instance passes the shared static definition, so every factory describes the same node.
     */
    public GetCustomMetricsNodeFactory() {
        super(NODE);
    }

}
