/*
 * Defines a KNIME node that reads one universal content item by its ID through a GET request. The
 * definition is built once into NODE and handed to DefaultNodeFactory. It has one configuration
 * input, a result table output and a configuration output that passes the input through so nodes
 * can be chained. GetUniversalContentNodeParameters supplies the request settings. The shared
 * HttpRequestNodeModel configure and execute methods do the work, so this factory holds no request
 * logic of its own.
 */
package com.bratavan.nodes.klaviyo.operation.getuniversalcontent;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetUniversalContentNodeFactory extends DefaultNodeFactory {
  /**
   * Built once when the class loads and shared by every factory instance. The keywords let the
   * node be found by its operation id or by its method and path.
   */
  private static final DefaultNode NODE =
      DefaultNode.create()
          .name("Get Universal Content")
          .icon("../../node.png")
          .shortDescription("Get Universal Content")
          .fullDescription(
              """
            \t\t\t<p>Get the universal content with the given ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
            <p><b>Scopes:</b>
            <tt>templates:read</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_universal_content.json">OpenAPI Spec</a></p>
            """)
          .sinceVersion(5, 9, 0)
          .ports(
              p ->
                  p.addInputPort(
                          "Configuration Input",
                          "Configuration data.",
                          ConfigPortObject.TYPE)
                      .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                      .addOutputPort(
                          "Configuration Output",
                          "Configuration data (this is the same as the input port; it is provided as"
                              + " passthrough for sequentially chaining nodes to declutter your workflow"
                              + " connections).",
                          ConfigPortObject.TYPE))
          .model(
              m ->
                  m.parametersClass(GetUniversalContentNodeParameters.class)
                      .configure(HttpRequestNodeModel::configure)
                      .execute(HttpRequestNodeModel::execute))
          .nodeType(NodeFactory.NodeType.Other)
          .keywords("get_universal_content", "GET /api/template-universal-content/{id}");

  /**
   * The no-argument constructor only passes the shared static definition to the superclass.
   */
  public GetUniversalContentNodeFactory() {
    super(NODE);
  }
}
