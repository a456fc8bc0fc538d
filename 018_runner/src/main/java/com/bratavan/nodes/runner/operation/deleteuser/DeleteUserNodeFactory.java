/*
 * Declares the workflow node that deletes a user. One static DefaultNode definition sets the ports
 * and binds HttpRequestNodeModel's configure and execute steps to DeleteUserNodeParameters, the
 * class that supplies the request method, path and parameters.
 */
package com.bratavan.nodes.runner.operation.deleteuser;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class DeleteUserNodeFactory extends DefaultNodeFactory {
  
  /**
   * Built once when the class loads and shared by every factory instance. Configuration comes in
   * on the single input port, and the outputs are declared as the result table followed by the
   * configuration port.
   */
  private static final DefaultNode NODE = DefaultNode.create()
      .name("Delete User")
      .icon("../../node.png")
      .shortDescription("Delete a user.")
      .fullDescription("\n")
      .sinceVersion(5, 9, 0)
      .ports(PORT_DEFINITION -> PORT_DEFINITION
          .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
          .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
          .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
      .model(NODE_MODEL -> NODE_MODEL
          .parametersClass(DeleteUserNodeParameters.class)
          .configure(HttpRequestNodeModel::configure)
          .execute(HttpRequestNodeModel::execute))
      .nodeType(NodeFactory.NodeType.Other)
      .keywords(new String[]{"DeleteUser", "DELETE /user/{id}"});

  /**
   * Hands the prebuilt static definition to DefaultNodeFactory and adds nothing else.
   */
  public DeleteUserNodeFactory() {
    super(NODE);
  }
}
