/*
 * Defines the KNIME node that deletes a container by its ID with a DELETE request. A single static
 * DefaultNode holds the name, short help text and ports, plus the parameters class and the shared
 * HTTP configure and execute hooks. The configuration input is passed through to a second output
 * for chaining.
 */
package com.bratavan.nodes.openai.v1.operation.deletecontainer;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class DeleteContainerNodeFactory extends DefaultNodeFactory {
  /**
   * Built once at class load. The {container_id} placeholder in the path has the same name as the
   * Param that DeleteContainerNodeParameters returns. The keywords give the operation name and the
   * method and path for search.
   */
  private static final DefaultNode NODE = DefaultNode.create() //
      .name("Delete Container") //
      .icon("../../node.png") //
      .shortDescription("Delete a container") //
      .fullDescription("Delete Container\n") //
      .ports(ports -> ports //
          .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
          .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
          .addOutputPort("Configuration Output",
              "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
              ConfigPortObject.TYPE)) //
      .model(model -> model //
          .parametersClass(DeleteContainerNodeParameters.class) //
          .configure(HttpRequestNodeModel::configure) //
          .execute(HttpRequestNodeModel.buildExecute("DELETE", "/containers/{container_id}"))) //
      .nodeType(NodeFactory.NodeType.Other) //
      .keywords("DeleteContainer", "DELETE /containers/{container_id}");

  /**
   * Stores no state and passes the same NODE to the superclass for every instance.
   */
  public DeleteContainerNodeFactory() {
    super(NODE);
  }
}
