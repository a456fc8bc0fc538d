/*
 * Defines a KNIME node that lists the account's flows with a GET on the flows path. By its
 * description, each request returns at most 50 flows, with cursor-based paging. A single static
 * DefaultNode holds the description, a configuration input port, the result table, and an output
 * port of the configuration type. Settings come from GetFlowsNodeParameters, and both configure
 * and execute go to the shared HttpRequestNodeModel, so any change to request behavior belongs
 * there or in the parameters.
 */
package com.bratavan.nodes.klaviyo.operation.getflows;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetFlowsNodeFactory extends DefaultNodeFactory {
  /**
   * Built once when the class loads; every instance of this factory shares it, and the keywords
   * list the operation id and method with path.
   */
  private static final DefaultNode NODE = DefaultNode.create()
      .name("Get Flows")
      .icon("../../node.png")
      .shortDescription("Get Flows")
      .fullDescription("""
          \t\t\t<p>Get all flows in an account.</p>
          <p>Returns a maximum of 50 flows per request, which can be paginated with cursor-based pagination.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
          <p><b>Scopes:</b>
          <tt>flows:read</tt></p>
          <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_flows.json">OpenAPI Spec</a></p>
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
          .parametersClass(GetFlowsNodeParameters.class) //
          .configure(HttpRequestNodeModel::configure) //
          .execute(HttpRequestNodeModel::execute))
      .nodeType(NodeFactory.NodeType.Other) //
      .keywords(new String[]{"get_flows", "GET /api/flows"});

  /**
   * Supplies the shared NODE to DefaultNodeFactory.
   */
  public GetFlowsNodeFactory() {
    super(NODE);
  }
}
