/*
 * Defines a workflow node that calls the GET route for the metric behind a mapped metric. It
 * builds one static node description and passes it to the framework, and that description supplies
 * the ports, settings class and run logic; the request itself is described by the parameters
 * class.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricformappedmetric;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetMetricForMappedMetricNodeFactory extends DefaultNodeFactory {
  /**
   * Created once at class load. Configure and execute are delegated to the shared
   * HttpRequestNodeModel, with GetMetricForMappedMetricNodeParameters named as the settings class
   * it reads the request from. The configuration output port is declared as a passthrough so nodes
   * can be chained.
   */
  private static final DefaultNode NODE = DefaultNode.create()
          .name("Get Metric for Mapped Metric")
          .icon("../../node.png")
          .shortDescription("Get Metric for Mapped Metric")
          .fullDescription("""
          			<p>Get the metric for the given mapped metric ID (if applicable).<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
          <p><b>Scopes:</b>
          <tt>metrics:read</tt></p>
          <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_metric_for_mapped_metric.json">OpenAPI Spec</a></p>
          			""")
          .sinceVersion(5, 9, 0)
          .ports(ports -> ports
              .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
              .addOutputTable(
                  "Result",
                  "Result of the request depending on the selected <b>Result Format</b>.")
              .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
          .model(model -> model
              .parametersClass(GetMetricForMappedMetricNodeParameters.class)
              .configure(HttpRequestNodeModel::configure)
              .execute(HttpRequestNodeModel::execute))
          .nodeType(NodeFactory.NodeType.Other)
          .keywords("get_metric_for_mapped_metric", "GET /api/mapped-metrics/{id}/metric");

  /**
   * Passes the single static definition to the superclass, so all instances describe one identical
   * node.
   */
  public GetMetricForMappedMetricNodeFactory() {
    super(NODE);
  }
}
