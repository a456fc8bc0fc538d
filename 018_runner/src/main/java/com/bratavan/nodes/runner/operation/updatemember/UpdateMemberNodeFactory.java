/*
 * Defines the Update Member node: one node definition is assembled once in a static field and
 * handed to the framework base factory, which builds the node from it. The definition declares a
 * configuration input, a result table and a configuration output. It leaves configure and execute
 * to the shared HTTP request model, with UpdateMemberNodeParameters as the settings class that
 * describes the request.
 */
package com.bratavan.nodes.runner.operation.updatemember;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class UpdateMemberNodeFactory extends DefaultNodeFactory {

  /**
   * Built at class load and shared by every factory instance; the order of the port calls sets the
   * order of the node's ports.
   */
  private static final DefaultNode NODE = DefaultNode.create() //

      .name("Update Member") //
      .icon("../../node.png") //
      .shortDescription("Update a project member.") //
      .fullDescription("\n") //
      .sinceVersion(5, 9, 0) //

      .ports(ports -> ports //
          .addInputPort("Configuration Input",
              "Configuration data.",
              ConfigPortObject.TYPE) //
          .addOutputTable("Result",
              "Result of the request depending on the selected <b>Result Format</b>.") //
          .addOutputPort("Configuration Output",
              "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
              ConfigPortObject.TYPE) //
      ) //
      .model(model -> model
          .parametersClass(UpdateMemberNodeParameters.class) //
          .configure(HttpRequestNodeModel::configure) //
          .execute(HttpRequestNodeModel::execute)) //
      .nodeType(NodeFactory.NodeType.Other) //
      .keywords("UpdateMember", "PUT /member/{id}");

  public UpdateMemberNodeFactory() {
    // Hands over the shared definition; the factory keeps no state of its own.
    super(NODE);
  }

}
