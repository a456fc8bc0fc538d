/*
 * Registers the Rearrange Pages node by passing one static DefaultNode description to
 * DefaultNodeFactory. The description declares a configuration port in, and a result table plus
 * the same configuration port out. It names RearrangePagesNodeParameters as the settings class and
 * sends configure and execute to the shared HttpRequestNodeModel handlers.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.rearrangepages;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class RearrangePagesNodeFactory extends DefaultNodeFactory {

  /**
   * Built once when the class loads and shared by every factory instance. The keywords hold the
   * operation name and the HTTP method with the rearrange-pages path.
   */
  private static final DefaultNode NODE = DefaultNode.create()
          .name("Rearrange Pages")
          .icon("../../node.png")
          .shortDescription("Rearrange pages in a PDF file")
          .fullDescription(
                  "This endpoint rearranges pages in a given PDF file based on the specified page order or custom mode. Users can provide a page order as a comma-separated list of page numbers or page ranges, or a custom mode. Input:PDF Output:PDF\n")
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
                  .parametersClass(RearrangePagesNodeParameters.class)
                  .configure(HttpRequestNodeModel::configure)
                  .execute(HttpRequestNodeModel::execute))
          .nodeType(NodeFactory.NodeType.Other)
          .keywords("rearrangePages",
                    "POST /api/v1/general/rearrange-pages");

  /**
   * Each factory instance passes the same static NODE, so instances hold no state of their own.
   */
  public RearrangePagesNodeFactory() {
    super(NODE);
  }
}
