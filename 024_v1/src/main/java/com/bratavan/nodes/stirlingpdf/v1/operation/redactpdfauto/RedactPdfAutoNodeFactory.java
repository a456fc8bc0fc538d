/*
 * Registers the Redact PDF Auto node by passing one static DefaultNode description to
 * DefaultNodeFactory. It declares a configuration port in, and a result table plus the same
 * configuration port out. It names RedactPdfAutoNodeParameters as the settings class and sends
 * configure and execute to the shared HttpRequestNodeModel handlers.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.redactpdfauto;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class RedactPdfAutoNodeFactory extends DefaultNodeFactory {

  /**
   * Created once when the class loads. The keywords hold the operation name and the HTTP method
   * with the auto-redact path.
   */
  private static final DefaultNode NODE = DefaultNode.create()
          .name("Redact PDF Auto")
          .icon("../../node.png")
          .shortDescription("Redact PDF automatically")
          .fullDescription(
                  "This endpoint automatically redacts text from a PDF file based on specified patterns. Users can provide text patterns to redact, with options for regex and whole word matching. Input:PDF Output:PDF Type:SISO\n")
          .sinceVersion(5, 7, 0)
          .ports(ports -> ports
                  .addInputPort("Configuration Input",
                                "Configuration data.",
                                ConfigPortObject.TYPE)
                  .addOutputTable("Result",
                                  "Result of the request depending on the selected <b>Result Format</b>.")
                  .addOutputPort("Configuration Output",
                                 "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                 ConfigPortObject.TYPE))
          .model(model -> model
                  .parametersClass(RedactPdfAutoNodeParameters.class)
                  .configure(HttpRequestNodeModel::configure)
                  .execute(HttpRequestNodeModel::execute))
          .nodeType(NodeFactory.NodeType.Other)
          .keywords("redactPdfAuto", "POST /api/v1/security/auto-redact");

  /**
   * Every factory instance passes the same static NODE, so instances carry no state of their own.
   */
  public RedactPdfAutoNodeFactory() {
    super(NODE);
  }
}
