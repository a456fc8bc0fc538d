/*
 * Registers the List Members node by building its description once in NODE and handing it to the
 * framework from the no-argument constructor. The model delegates configure and execute to the
 * shared HTTP request model, which reads its request settings from ListMembersNodeParameters. The
 * node takes a configuration port in and emits a result table plus a configuration port out,
 * described as a passthrough for chaining nodes.
 */
package com.bratavan.nodes.runner.operation.listmembers;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ListMembersNodeFactory extends DefaultNodeFactory {

  /**
   * Built once when the class loads and shared by every factory instance; the keywords name the
   * ListMembers operation and its GET /member endpoint.
   */
  private static final DefaultNode NODE = DefaultNode.create()
  .name("List Members") //
      .icon("../../node.png") //
      .shortDescription("Get a list of project members.") //
      .fullDescription("\n") //
      .sinceVersion(5, 9, 0) //
      .ports(ports -> ports //
          .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
          .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
          .addOutputPort("Configuration Output",
            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
          .model(model -> model //
              .parametersClass(ListMembersNodeParameters.class) //
              .configure(HttpRequestNodeModel::configure) //
              .execute(HttpRequestNodeModel::execute) //
        ) //
        .nodeType(NodeFactory.NodeType.Other) //
      .keywords(new String[] { "ListMembers", "GET /member" });

  public ListMembersNodeFactory() {
    super(NODE);
  }
}
