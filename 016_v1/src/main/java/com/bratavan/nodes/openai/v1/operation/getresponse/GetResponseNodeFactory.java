/*
 * Defines the Get Response node, which sends a GET request to /responses/{response_id} and passes
 * its configuration port through unchanged. Configure and execute both go to HttpRequestNodeModel,
 * and GetResponseNodeParameters holds the settings.
 */
package com.bratavan.nodes.openai.v1.operation.getresponse;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class GetResponseNodeFactory extends DefaultNodeFactory {

  /**
   * Built once when the class loads and shared by every factory instance. The order of ports is
   * the configuration input, then the result table, then the configuration output, which lets the
   * next request node reuse the same configuration.
   */
  private static final DefaultNode NODE = DefaultNode.create()
      .name("Get Response")
      .icon("../../node.png")
      .shortDescription("Get a model response")
      .fullDescription("Retrieves a model response with the given ID.\n")
      .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
          .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
          .addOutputPort("Configuration Output",
              "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
              ConfigPortObject.TYPE))
      .model(model -> model.parametersClass(GetResponseNodeParameters.class)
          .configure(HttpRequestNodeModel::configure)
          .execute(HttpRequestNodeModel.buildExecute("GET", "/responses/{response_id}")))
      .nodeType(NodeType.Other)
.keywords("getResponse", "GET /responses/{response_id}");

  /**
   * Hands the shared node definition to DefaultNodeFactory. The instance keeps no other state.
   */
  public GetResponseNodeFactory() {
    super(NODE);

  }
}
