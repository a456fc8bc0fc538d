/*
 * Defines the KNIME node that sends a DELETE request to remove one certificate by its ID. A single
 * static DefaultNode description sets the name, help text and ports, and supplies the parameters
 * class and the shared HTTP configure and execute hooks. The node has one configuration input, a
 * result table and a configuration pass-through output. The factory constructor only hands that
 * shared description to DefaultNodeFactory.
 */
package com.bratavan.nodes.openai.v1.operation.deletecertificate;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class DeleteCertificateNodeFactory extends DefaultNodeFactory {
  /**
   * Built once when the class loads and shared by every factory instance. The {certificate_id}
   * placeholder in the execute path has the same name as the path parameter that
   * DeleteCertificateNodeParameters returns. The keywords repeat the operation name and the method
   * and path so that node search can find them.
   */
  private static final DefaultNode NODE = DefaultNode.create() //
      .name("Delete Certificate") //
      .icon("../../node.png") //
      .shortDescription("Delete certificate") //
      .fullDescription("""
\t\t\t<p>Delete a certificate from the organization.</p>
<p>The certificate must be inactive for the organization and all projects.</p>
""") //
      .ports(ports -> ports //
          .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
          .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
          .addOutputPort("Configuration Output",
              "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
              ConfigPortObject.TYPE)) //
      .model(model -> model //
          .parametersClass(DeleteCertificateNodeParameters.class) //
          .configure(HttpRequestNodeModel::configure) //
          .execute(HttpRequestNodeModel.buildExecute("DELETE", "/organization/certificates/{certificate_id}"))) //
      .nodeType(NodeFactory.NodeType.Other) //
      .keywords("deleteCertificate", "DELETE /organization/certificates/{certificate_id}");

  /**
   * Adds no state of its own, so every instance describes the same node.
   */
  public DeleteCertificateNodeFactory() {
    super(NODE);
  }
}
