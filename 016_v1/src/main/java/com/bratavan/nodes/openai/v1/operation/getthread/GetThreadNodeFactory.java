/*
 * Declares the Get Thread node with one configuration input, a result table and a configuration
 * output. Its settings come from GetThreadNodeParameters. The configure and execute steps are
 * handed to HttpRequestNodeModel, which runs a GET on /threads/{thread_id}.
 */
package com.bratavan.nodes.openai.v1.operation.getthread;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public class GetThreadNodeFactory extends DefaultNodeFactory {
  /**
   * Built once when the class loads and shared by every factory instance. The {thread_id}
   * placeholder in the execute template uses the same name as the path parameter returned by
   * GetThreadNodeParameters.getPathParams.
   */
  private static final DefaultNode NODE = DefaultNode
      .create()
      .name("Get Thread")
      .icon("../../node.png")
      .shortDescription("Retrieve thread")
      .fullDescription("Retrieves a thread.\n")
      .ports(p -> p
          .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
          .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
          .addOutputPort("Configuration Output",
            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining "
                + "nodes to declutter your workflow connections).",
            ConfigPortObject.TYPE))
      .model(m -> m
          .parametersClass(GetThreadNodeParameters.class)
          .configure(HttpRequestNodeModel::configure)
          .execute(HttpRequestNodeModel.buildExecute("GET", "/threads/{thread_id}")))
      .nodeType(NodeType.Other)
      .keywords("getThread", "GET /threads/{thread_id}")
  ;

  /** Constructor for the node factory. */
  public GetThreadNodeFactory() {
    super(NODE);
  }
}
