/*
 * Defines a KNIME node that reads a single flow message by ID with a GET on the flow-messages
 * path. Everything is declared once in a static DefaultNode: the description, a configuration
 * input port, a result table, and an output port of the same configuration type. The parameters
 * class GetFlowMessageNodeParameters is set on the model, and configure and execute go to the
 * shared HttpRequestNodeModel. The factory itself therefore carries only metadata and wiring.
 */
package com.bratavan.nodes.klaviyo.operation.getflowmessage;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetFlowMessageNodeFactory extends DefaultNodeFactory {
  /**
   * Created once at class load; the keywords pair the operation id with the method and path
   * template, so the node can be found by either.
   */
  private static final DefaultNode NODE = DefaultNode.create()
      .name("Get Flow Message")
      .icon("../../node.png")
      .shortDescription("Get Flow Message")
      .fullDescription("""
          \t\t\t<p>Get a flow message from a flow with the given flow message ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
          <p><b>Scopes:</b>
          <tt>flows:read</tt></p>
          <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_flow_message.json">OpenAPI Spec</a></p>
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
          .parametersClass(GetFlowMessageNodeParameters.class) //
          .configure(HttpRequestNodeModel::configure) //
          .execute(HttpRequestNodeModel::execute))
      .nodeType(NodeFactory.NodeType.Other) //
      .keywords(new String[]{"get_flow_message", "GET /api/flow-messages/{id}"});

  /**
   * Hands the shared static NODE to DefaultNodeFactory; no state is created per instance.
   */
  public GetFlowMessageNodeFactory() {
    super(NODE);
  }
}
