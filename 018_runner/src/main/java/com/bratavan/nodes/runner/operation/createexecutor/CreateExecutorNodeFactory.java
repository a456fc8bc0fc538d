/*
 * Declares the Create Executor node by building one static node description and passing it to the
 * DefaultNodeFactory constructor. The dialog settings come from CreateExecutorNodeParameters,
 * while configure and execute are handed to HttpRequestNodeModel.
 */
package com.bratavan.nodes.runner.operation.createexecutor;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node Factory.
 */
@SuppressWarnings("restriction")
public final class CreateExecutorNodeFactory extends DefaultNodeFactory {

  /**
   * Built once when the class loads and shared by every factory instance. The configuration port
   * is the only input, and the outputs are declared in order: the result table first, then the
   * configuration port. The keywords repeat the method and path that
   * CreateExecutorNodeParameters.getRequestParams sends.
   */
  private static final DefaultNode NODE = //
      DefaultNode.create() //
          .name("Create Executor") //
          .icon("../../node.png") //
          .shortDescription( //
              "Create a new executor.") //
          .fullDescription(
              """
              %s\
              """.formatted("\n")) //
          .sinceVersion(5, 9, 0) //
          .ports(parent -> parent //
              .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
              .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
              .addOutputPort("Configuration Output", //
                  "Configuration data (this is the same as the input port; "
                      + "it is provided as passthrough for sequentially chaining nodes "
                      + "to declutter your workflow connections).", //
                  ConfigPortObject.TYPE)) //
          .model(model -> model //
              .parametersClass(CreateExecutorNodeParameters.class) //
              .configure(HttpRequestNodeModel::configure) //
              .execute(HttpRequestNodeModel::execute) //
      ) //
          .nodeType(NodeFactory.NodeType.Other) //
          .keywords("CreateExecutor", "POST /executor");

  /**
   * constructor.
   */
  public CreateExecutorNodeFactory() {
    // Passes the shared description on. The factory keeps no state of its own.
    super(NODE);
  }
}
