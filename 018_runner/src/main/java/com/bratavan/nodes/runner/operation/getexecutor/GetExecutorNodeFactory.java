/*
 * Declares the Get Executor node by building one DefaultNode description and handing it to the
 * DefaultNodeFactory base. The node reads a configuration port and emits a result table plus the
 * same configuration for chaining. Configure and execute are delegated to HttpRequestNodeModel,
 * with GetExecutorNodeParameters holding the settings.
 */
package com.bratavan.nodes.runner.operation.getexecutor;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class GetExecutorNodeFactory extends DefaultNodeFactory {

  /**
   * Built once when the class loads and shared by every factory instance. The keywords repeat both
   * the operation id and the HTTP route, so a search for either finds the node.
   */
  private static final DefaultNode NODE =
  DefaultNode.create().name("Get Executor").icon("../../node.png").shortDescription("Get an executor.")
      .fullDescription(
          """

              """)
      .sinceVersion(5, 9, 0)
      .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
          .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
          .addOutputPort("Configuration Output",
              "Configuration data (this is the same as the input port; "
                  + "it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
              ConfigPortObject.TYPE))
      .model(model ->
          model.parametersClass(GetExecutorNodeParameters.class).configure(HttpRequestNodeModel::configure)
              .execute(HttpRequestNodeModel::execute))
      .nodeType(NodeFactory.NodeType.Other).keywords("GetExecutor", "GET /executor/{id}");

  public GetExecutorNodeFactory() {
    super(NODE);
  }

}
