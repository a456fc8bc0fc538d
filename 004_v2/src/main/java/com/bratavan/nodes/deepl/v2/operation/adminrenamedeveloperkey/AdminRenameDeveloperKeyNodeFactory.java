/*
 * Defines a KNIME node that relabels a developer key with an admin PUT request. A static node
 * description sets the node's name, ports and keywords. AdminRenameDeveloperKeyNodeParameters
 * supplies the JSON body and request details, which the shared HttpRequestNodeModel configure and
 * execute steps use. The node takes a configuration port as input and produces a result table and
 * a configuration port as output.
 */
package com.bratavan.nodes.deepl.v2.operation.adminrenamedeveloperkey;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class AdminRenameDeveloperKeyNodeFactory extends DefaultNodeFactory {

  /**
   * This description is built once when the class is initialized and is passed to every factory
   * instance by the constructor. The keywords repeat the method and path from the parameters
   * class, so update both if the endpoint changes.
   */
  private static final DefaultNode NODE =
      DefaultNode.create()
          .name("Admin Rename Developer Key")
          .icon("../../node.png")
          .shortDescription("Rename a developer key as an admin")
          .fullDescription(
              """
              
              """)
          .sinceVersion(5, 9, 0)
          .ports(
              ports ->
                  ports
                      .addInputPort(
                          "Configuration Input",
                          "Configuration data.",
                          ConfigPortObject.TYPE)
                      .addOutputTable(
                          "Result",
                          "Result of the request depending on the selected <b>Result Format</b>.")
                      .addOutputPort(
                          "Configuration Output",
                          "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                          ConfigPortObject.TYPE))
          .model(
              model ->
                  model
                      .parametersClass(AdminRenameDeveloperKeyNodeParameters.class)
                      .configure(HttpRequestNodeModel::configure)
                      .execute(HttpRequestNodeModel::execute))
          .nodeType(NodeFactory.NodeType.Other)
          .keywords(
              new String[] {"adminRenameDeveloperKey", "PUT /v2/admin/developer-keys/label"});

  public AdminRenameDeveloperKeyNodeFactory() {
    super(NODE);
  }
}
