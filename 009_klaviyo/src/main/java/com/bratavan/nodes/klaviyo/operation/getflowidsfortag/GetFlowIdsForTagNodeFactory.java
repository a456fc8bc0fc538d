/*
 * Defines a KNIME node that reads the IDs of the flows linked to one tag, as a GET on the tag's
 * flow relationships. The whole node is described once in a static DefaultNode and handed to
 * DefaultNodeFactory. It takes a configuration port in, produces a result table, and declares an
 * output port of the same configuration type. Settings come from GetFlowIdsForTagNodeParameters,
 * while configure and execute go to the shared HttpRequestNodeModel, so this class holds no
 * request logic of its own.
 */
package com.bratavan.nodes.klaviyo.operation.getflowidsfortag;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetFlowIdsForTagNodeFactory extends DefaultNodeFactory {
  /**
   * Built once at class load and shared by every factory instance; the keywords hold both the
   * operation id and the HTTP method with its path template.
   */
  private static final DefaultNode NODE = DefaultNode.create()
      .name("Get Flow Ids for Tag")
      .icon("../../node.png")
      .shortDescription("Get Flow IDs for Tag")
      .fullDescription("""
          \t\t\t<p>Returns the IDs of all flows associated with the given tag.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
          <p><b>Scopes:</b>
          <tt>flows:read</tt>
          <tt>tags:read</tt></p>
          <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_flow_ids_for_tag.json">OpenAPI Spec</a></p>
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
          .parametersClass(GetFlowIdsForTagNodeParameters.class) //
          .configure(HttpRequestNodeModel::configure) //
          .execute(HttpRequestNodeModel::execute))
      .nodeType(NodeFactory.NodeType.Other) //
      .keywords(new String[]{"get_flow_ids_for_tag", "GET /api/tags/{id}/relationships/flows"});

  /**
   * Passes the shared NODE definition to DefaultNodeFactory; nothing is built per instance.
   */
  public GetFlowIdsForTagNodeFactory() {
    super(NODE);
  }
}
