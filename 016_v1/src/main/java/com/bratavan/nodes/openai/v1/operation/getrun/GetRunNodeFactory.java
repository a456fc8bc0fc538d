/*
 * Defines the Get Run node, which sends a GET request to /threads/{thread_id}/runs/{run_id} and
 * forwards its configuration port unchanged so that calls can be chained. The port and model
 * wiring is the same as the other request nodes, with GetRunNodeParameters supplying the values
 * for both path placeholders.
 */
package com.bratavan.nodes.openai.v1.operation.getrun;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class GetRunNodeFactory extends DefaultNodeFactory {

  /**
   * Created once at class load and shared by every instance. The input configuration port feeds
   * the request, and the same configuration is emitted again after the result table.
   */
  private static final DefaultNode NODE = DefaultNode.create()
      .name("Get Run")
      .icon("../../node.png")
      .shortDescription("Retrieve run")
      .fullDescription("Retrieves a run.\n")
      .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
          .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
          .addOutputPort("Configuration Output",
              "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
              ConfigPortObject.TYPE))
      .model(model -> model.parametersClass(GetRunNodeParameters.class)
          .configure(HttpRequestNodeModel::configure)
          .execute(HttpRequestNodeModel.buildExecute("GET", "/threads/{thread_id}/runs/{run_id}")))
      .nodeType(NodeType.Other)
.keywords("getRun", "GET /threads/{thread_id}/runs/{run_id}");

  /**
   * Passes the shared definition to DefaultNodeFactory.
   */
  public GetRunNodeFactory() {
    super(NODE);

  }
}
