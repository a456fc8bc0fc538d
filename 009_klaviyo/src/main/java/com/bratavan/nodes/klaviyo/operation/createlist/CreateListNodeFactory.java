/*
 * Declares the Create List node for KNIME. It has a configuration input port, a result table, and
 * a configuration output that passes the input through, and it reads its settings from
 * CreateListNodeParameters. Configure and execute are delegated to the static HttpRequestNodeModel
 * methods, which take the request description from those parameters.
 */
package com.bratavan.nodes.klaviyo.operation.createlist;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CreateListNodeFactory extends DefaultNodeFactory {

  /**
   * Created once at class load and reused by every factory instance. The keywords hold the
   * operation id and the method-and-path pair, so either finds the node in a search; they should
   * match the path set in CreateListNodeParameters.getRequestParams.
   */
  private static final DefaultNode NODE = //
      DefaultNode.create().name("Create List").icon("../../node.png").shortDescription("Create List") //
          .fullDescription("""
              			<p>Create a new list.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt><br/>Daily: <tt>150/d</tt></p>
              <p><b>Scopes:</b>
              <tt>lists:write</tt></p>
              <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_list.json">OpenAPI Spec</a></p>
              """) //
          .sinceVersion(5, 9, 0) //
          .ports(ports -> ports//
              .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)//
              .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")//
              .addOutputPort("Configuration Output", """
                  Configuration data (this is the same as the input port; it is provided \
                  as passthrough for sequentially chaining nodes to declutter your workflow \
                  connections).""", ConfigPortObject.TYPE)//
          )//
          .model(model -> model//
              .parametersClass(CreateListNodeParameters.class)//
              .configure(HttpRequestNodeModel::configure)//
              .execute(HttpRequestNodeModel::execute)) //
          .nodeType(NodeFactory.NodeType.Other) //
          .keywords("create_list", "POST /api/lists");

  /**
   * Hands the shared description to DefaultNodeFactory; the factory holds no state of its own.
   */
  public CreateListNodeFactory() {
    super(NODE);
  }
}
