/*
 * Declares a KNIME node that sends a PDF to a remote redaction endpoint and returns the response
 * as a table. The whole node description is built once into the static NODE and handed to
 * DefaultNodeFactory by the constructor. Configure and execute are delegated to the shared
 * HttpRequestNodeModel handlers. Those handlers work from RedactPdfManualNodeParameters, which
 * supplies the settings and the request.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.redactpdfmanual;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for <b>Redact PDF Manual</b> nodes.
 */
public final class RedactPdfManualNodeFactory extends DefaultNodeFactory {

  /**
   * Built once at class load and shared by every factory instance. The ports are one configuration
   * input, then the result table and a configuration passthrough as outputs. The request path in
   * the keywords repeats the one set in RedactPdfManualNodeParameters.getRequestParams, so a path
   * change has to be made in both places.
   */
  private static final DefaultNode NODE = //
      DefaultNode
          .create() //
          .name("Redact PDF Manual") //
          .icon("../../node.png") //
          .shortDescription("Redacts areas and pages in a PDF document") //
          .fullDescription("This endpoint redacts content from a PDF file based on manually specified areas. Users can specify areas to redact and optionally convert the PDF to an image. Input:PDF Output:PDF Type:SISO\n") //
          .sinceVersion(5, 7, 0) //
          .ports(ports -> ports //
              .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
              .addOutputTable("Result",
                  "Result of the request depending on the selected <b>Result Format</b>.")
              .addOutputPort("Configuration Output",
                  "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                  ConfigPortObject.TYPE)) //

          .model(model -> model.parametersClass(RedactPdfManualNodeParameters.class) //
              .configure(HttpRequestNodeModel::configure) //
              .execute(HttpRequestNodeModel::execute) //
          ) //
          .nodeType(NodeFactory.NodeType.Other) //
          .keywords("redactPdfManual", "POST /api/v1/security/redact") //
      ;

  /**
   * All behaviour comes from NODE; this constructor only passes it to the superclass.
   */
  public RedactPdfManualNodeFactory() {
    super(NODE);
  }
}
