/*
 * Registers the List Projects node by building its description once in NODE and passing it to the
 * framework from the no-argument constructor. The model delegates configure and execute to the
 * shared HTTP request model, which reads its request settings from ListProjectsNodeParameters. The
 * node takes a configuration port in and emits a result table plus a configuration port out,
 * described as a passthrough for chaining nodes.
 */
package com.bratavan.nodes.runner.operation.listprojects;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ListProjectsNodeFactory extends DefaultNodeFactory {

  /**
   * Built once when the class loads and shared by every factory instance; the keywords name the
   * ListProjects operation and its GET /project endpoint.
   */
  private static final DefaultNode NODE = DefaultNode.create()
  .name("List Projects") //
      .icon("../../node.png") //
      .shortDescription("Get a list of projects.") //
      .fullDescription("\n") //
      .sinceVersion(5, 9, 0) //
      .ports(ports -> ports //
          .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
          .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
          .addOutputPort("Configuration Output",
            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
          .model(model -> model //
              .parametersClass(ListProjectsNodeParameters.class) //
              .configure(HttpRequestNodeModel::configure) //
              .execute(HttpRequestNodeModel::execute) //
        ) //
        .nodeType(NodeFactory.NodeType.Other) //
      .keywords(new String[] { "ListProjects", "GET /project" });

  public ListProjectsNodeFactory() {
    super(NODE);
  }
}
