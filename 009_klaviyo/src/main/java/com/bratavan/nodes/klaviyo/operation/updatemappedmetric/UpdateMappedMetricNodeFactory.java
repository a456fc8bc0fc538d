/*
 * Registers a KNIME node that updates a mapped metric through a PATCH request, described once with
 * the DefaultNode builder and held in a static constant. The node reads a configuration port and
 * offers a result table and a configuration output for chaining. Configuration and execution both
 * go to shared HttpRequestNodeModel methods, and UpdateMappedMetricNodeParameters supplies the
 * request details.
 */
package com.bratavan.nodes.klaviyo.operation.updatemappedmetric;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class UpdateMappedMetricNodeFactory extends DefaultNodeFactory {
   /**
    * Built when the class loads and shared by every factory instance; the keywords hold both the
    * operation id and the HTTP route, so a search for either one finds the node.
    */
   private static final DefaultNode NODE = DefaultNode.create()
      .name("Update Mapped Metric")
      .icon("../../node.png")
      .shortDescription("Update Mapped Metric")
      .fullDescription("""
            \t\t\t<p>Update the mapped metric with the given ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt><br/>Daily: <tt>30/d</tt></p>
            <p><b>Scopes:</b>
            <tt>metrics:write</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_mapped_metric.json">OpenAPI Spec</a></p>
            """)
      .sinceVersion(5, 9, 0)
      .ports(ports -> ports
         .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
         .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
         .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
      )
      .model(model -> model
         .parametersClass(UpdateMappedMetricNodeParameters.class)
         .configure(HttpRequestNodeModel::configure)
         .execute(HttpRequestNodeModel::execute)
      )
      .nodeType(NodeFactory.NodeType.Other)
      .keywords("update_mapped_metric", "PATCH /api/mapped-metrics/{id}")
      ;

   /**
    * Passes the prebuilt shared descriptor to the superclass and keeps no per-instance state.
    */
   public UpdateMappedMetricNodeFactory() {
      super(NODE);
   }
}
