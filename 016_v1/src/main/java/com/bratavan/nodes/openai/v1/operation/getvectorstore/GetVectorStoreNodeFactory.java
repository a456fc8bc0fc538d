/*
 * Declares the Get Vector Store node with one configuration input, a result table and a
 * configuration output. Its settings come from GetVectorStoreNodeParameters. Configure and execute
 * are handed to HttpRequestNodeModel, which issues a GET on /vector_stores/{vector_store_id}.
 */
package com.bratavan.nodes.openai.v1.operation.getvectorstore;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public class GetVectorStoreNodeFactory extends DefaultNodeFactory {
  /**
   * Created once per class load and passed to every factory instance through the constructor. The
   * {vector_store_id} placeholder shares its name with the path parameter that
   * GetVectorStoreNodeParameters.getPathParams returns, and the output configuration port repeats
   * the input type so nodes can be chained.
   */
  private static final DefaultNode NODE = DefaultNode
      .create()
      .name("Get Vector Store")
      .icon("../../node.png")
      .shortDescription("Retrieve vector store")
      .fullDescription("Retrieves a vector store.\n")
      .ports(p -> p
          .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
          .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
          .addOutputPort("Configuration Output",
            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining "
                + "nodes to declutter your workflow connections).",
            ConfigPortObject.TYPE))
      .model(m -> m
          .parametersClass(GetVectorStoreNodeParameters.class)
          .configure(HttpRequestNodeModel::configure)
          .execute(HttpRequestNodeModel.buildExecute("GET", "/vector_stores/{vector_store_id}")))
      .nodeType(NodeType.Other)
      .keywords("getVectorStore", "GET /vector_stores/{vector_store_id}")
  ;

  /** Constructor for the node factory. */
  public GetVectorStoreNodeFactory() {
    super(NODE);
  }
}
