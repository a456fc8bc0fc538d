/*
 * Declares a KNIME node that posts a PDF to a remote endpoint that removes blank pages. The full
 * description is fixed once in the static NODE, and the constructor hands it to
 * DefaultNodeFactory. Configure and execute are delegated to HttpRequestNodeModel.
 * RemoveBlankPagesNodeParameters provides the settings and builds the request, and the endpoint
 * path in the keywords matches the one it sets.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.removeblankpages;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for <b>Remove Blank Pages</b> nodes.
 */
public final class RemoveBlankPagesNodeFactory extends DefaultNodeFactory {

  /**
   * Built at class load and shared by every instance. There is one configuration input port; the
   * outputs are the result table first and then the unchanged configuration. The keywords repeat
   * the path from getRequestParams, so both have to change together.
   */
  private static final DefaultNode NODE = //
      DefaultNode
          .create() //
          .name("Remove Blank Pages") //
          .icon("../../node.png") //
          .shortDescription("Remove blank pages from a PDF file") //
          .fullDescription("This endpoint removes blank pages from a given PDF file. Users can specify the threshold and white percentage to tune the detection of blank pages. Input:PDF Output:PDF Type:SISO\n") //
          .sinceVersion(5, 7, 0) //
          .ports(ports -> ports //
              .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
              .addOutputTable("Result",
                  "Result of the request depending on the selected <b>Result Format</b>.")
              .addOutputPort("Configuration Output",
                  "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                  ConfigPortObject.TYPE)) //

          .model(model -> model.parametersClass(RemoveBlankPagesNodeParameters.class) //
              .configure(HttpRequestNodeModel::configure) //
              .execute(HttpRequestNodeModel::execute) //
          ) //
          .nodeType(NodeFactory.NodeType.Other) //
          .keywords("removeBlankPages", "POST /api/v1/misc/remove-blanks") //
      ;

  /**
   * Only forwards the shared description; nothing is decided per instance.
   */
  public RemoveBlankPagesNodeFactory() {
    super(NODE);
  }
}
