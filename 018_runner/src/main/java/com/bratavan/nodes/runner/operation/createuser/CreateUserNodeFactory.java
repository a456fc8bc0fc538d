/*
 * Defines the "Create User" node by building one DefaultNode description and handing it to the
 * DefaultNodeFactory constructor. The node reads a configuration port, writes a result table and a
 * configuration output port, takes its settings from CreateUserNodeParameters, and hands configure
 * and execute to HttpRequestNodeModel.
 */
package com.bratavan.nodes.runner.operation.createuser;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings({"restriction", "unused"})
public final class CreateUserNodeFactory extends DefaultNodeFactory {

  // Built once in a static field, so every factory instance passes the same node description to
  // super; the keywords let the node be found by operation id and by method and path.
  private static final DefaultNode NODE = DefaultNode.create()
    .name("Create User")
    .icon("../../node.png")
    .shortDescription("Create a new user.")
    .fullDescription("\n")
    .sinceVersion(5, 9, 0)
    .ports(ports -> ports
      .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
      .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
      .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
    .model(model -> model
      .parametersClass(CreateUserNodeParameters.class)
      .configure(HttpRequestNodeModel::configure)
      .execute(HttpRequestNodeModel::execute))
    .nodeType(NodeFactory.NodeType.Other)
    .keywords("CreateUser", "POST /user");

  /**
   * Constructor.
   */
  public CreateUserNodeFactory() {
    // The factory adds no state of its own; everything comes from NODE.
    super(NODE);
  }
}
