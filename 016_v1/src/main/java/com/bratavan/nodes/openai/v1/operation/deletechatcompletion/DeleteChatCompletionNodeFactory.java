/*
 * Defines the KNIME node that deletes one stored chat completion by its ID with a DELETE request.
 * One static DefaultNode holds the name, help text and ports. It also wires in
 * DeleteChatCompletionNodeParameters and the shared HttpRequestNodeModel hooks, with configure
 * validating settings and execute sending the request. The configuration input is passed through
 * unchanged to the last output so that nodes can be chained.
 */
package com.bratavan.nodes.openai.v1.operation.deletechatcompletion;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class DeleteChatCompletionNodeFactory extends DefaultNodeFactory {
  /**
   * Created once and shared by all factory instances. The {completion_id} placeholder in the path
   * is named like the Param that the parameters class adds. The keywords let users find the node
   * by its operation name or by its method and path.
   */
  private static final DefaultNode NODE = DefaultNode.create() //
      .name("Delete Chat Completion") //
      .icon("../../node.png") //
      .shortDescription("Delete chat completion") //
      .fullDescription("""
			Delete a stored chat completion. Only Chat Completions that have been
created with the <tt>store</tt> parameter set to <tt>true</tt> can be deleted.
""") //
      .ports(ports -> ports //
          .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
          .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
          .addOutputPort("Configuration Output",
              "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
              ConfigPortObject.TYPE)) //
      .model(model -> model //
          .parametersClass(DeleteChatCompletionNodeParameters.class) //
          .configure(HttpRequestNodeModel::configure) //
          .execute(HttpRequestNodeModel.buildExecute("DELETE", "/chat/completions/{completion_id}"))) //
      .nodeType(NodeFactory.NodeType.Other) //
      .keywords("deleteChatCompletion", "DELETE /chat/completions/{completion_id}");

  /**
   * Only forwards the shared NODE description, so every instance describes the same node.
   */
  public DeleteChatCompletionNodeFactory() {
    super(NODE);
  }
}
