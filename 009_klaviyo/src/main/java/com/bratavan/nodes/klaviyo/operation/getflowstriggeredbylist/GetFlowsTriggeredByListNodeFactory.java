/*
 * Defines a KNIME node that lists the flows triggered by a given list, with a GET on that list's
 * flow-triggers path. A single static DefaultNode declares the description, the scopes it needs, a
 * configuration input port, a result table, and an output port of the same configuration type.
 * Settings are read through GetFlowsTriggeredByListNodeParameters. Configure and execute both go
 * to the shared HttpRequestNodeModel, so this factory holds only the node's metadata and wiring.
 */
package com.bratavan.nodes.klaviyo.operation.getflowstriggeredbylist;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetFlowsTriggeredByListNodeFactory extends DefaultNodeFactory {
  /**
   * Created once at class load and reused by every instance; the keywords hold the operation id
   * and the method with its path template, where {id} is the list.
   */
  private static final DefaultNode NODE = DefaultNode.create()
      .name("Get Flows Triggered by List")
      .icon("../../node.png")
      .shortDescription("Get Flows Triggered by List")
      .fullDescription("""
          \t\t\t<p>Get all flows where the given list ID is being used as the trigger.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
          <p><b>Scopes:</b>
          <tt>flows:read</tt>
          <tt>lists:read</tt></p>
          <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_flows_triggered_by_list.json">OpenAPI Spec</a></p>
          """)
      .sinceVersion(5, 9, 0)
      .ports(ports -> ports //
          .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
          .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
          .addOutputPort("Configuration Output",
              "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
              ConfigPortObject.TYPE)
      )
      .model(model -> model //
          .parametersClass(GetFlowsTriggeredByListNodeParameters.class) //
          .configure(HttpRequestNodeModel::configure) //
          .execute(HttpRequestNodeModel::execute))
      .nodeType(NodeFactory.NodeType.Other) //
      .keywords(new String[]{"get_flows_triggered_by_list", "GET /api/lists/{id}/flow-triggers"});

  /**
   * Passes the shared static NODE definition to DefaultNodeFactory; nothing is built per instance.
   */
  public GetFlowsTriggeredByListNodeFactory() {
    super(NODE);
  }
}
