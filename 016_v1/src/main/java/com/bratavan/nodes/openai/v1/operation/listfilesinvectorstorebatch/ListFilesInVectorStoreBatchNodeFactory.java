/*
 * Defines a KNIME node with one configuration input port, a result table output and a
 * configuration output that passes the input through. Settings come from
 * ListFilesInVectorStoreBatchNodeParameters. Configuration is delegated to
 * HttpRequestNodeModel.configure. Execution is built by HttpRequestNodeModel.buildExecute from the
 * GET method and a path template whose two braced placeholders share names with the path
 * parameters the settings class returns.
 */
package com.bratavan.nodes.openai.v1.operation.listfilesinvectorstorebatch;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ListFilesInVectorStoreBatchNodeFactory extends DefaultNodeFactory {

  /**
   * Built once as a static constant and shared by every factory instance. The order of ports added
   * here fixes their indices: the configuration input, then the result table, then the
   * configuration output.
   */
  private static final DefaultNode NODE = DefaultNode.create()
      .name("List Files in Vector Store Batch")
      .icon("../../node.png")
      .shortDescription("List vector store files in a batch")
      .fullDescription("Returns a list of vector store files in a batch.\n")
      .ports(
          ports -> ports
              .addInputPort("Configuration Input", "Configuration data.",
                  ConfigPortObject.TYPE)
              .addOutputTable("Result",
                  "Result of the request depending on the selected <b>Result Format</b>.")
              .addOutputPort("Configuration Output",
                  "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                  ConfigPortObject.TYPE)
      )
      .model(
          model -> model
              .parametersClass(ListFilesInVectorStoreBatchNodeParameters.class)
              .configure(HttpRequestNodeModel::configure)
              .execute(HttpRequestNodeModel.buildExecute("GET",
                  "/vector_stores/{vector_store_id}/file_batches/{batch_id}/files"))
      )
      .nodeType(NodeFactory.NodeType.Other)
      .keywords(new String[]{"listFilesInVectorStoreBatch",
          "GET /vector_stores/{vector_store_id}/file_batches/{batch_id}/files"});

  /**
   * The no-argument constructor hands the prebuilt static node description to the base factory.
   */
  public ListFilesInVectorStoreBatchNodeFactory() {
    super(NODE);
  }

}
