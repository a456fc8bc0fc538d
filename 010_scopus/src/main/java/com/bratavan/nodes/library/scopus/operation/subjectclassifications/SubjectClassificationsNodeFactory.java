/*
 * Defines the workflow node that lists subject classifications. One static definition wires a
 * configuration input to a result table and a configuration passthrough output. It names
 * SubjectClassificationsNodeParameters as the settings class and hands both configure and execute
 * to the shared HttpRequestNodeModel methods, so this class only describes the node and holds no
 * request logic of its own.
 */
package com.bratavan.nodes.library.scopus.operation.subjectclassifications;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory.
 */
public final class SubjectClassificationsNodeFactory extends DefaultNodeFactory {

  /**
   * Built once when the class loads and shared by every factory instance. The order in which ports
   * are added fixes their positions: configuration in; then result table first and configuration
   * out second.
   */
  private static final DefaultNode NODE =
      DefaultNode.create()
          .name("Subject Classifications")
          .icon("../../node.png")
          .shortDescription(
              "Retrieve Scopus subject classifications\n")
          .fullDescription("""
              \t\t\tReturns the full list of Scopus subject area codes and descriptions.
              Commonly called as: GET /content/subject/scopus?httpAccept=text/xml
              """)
          .sinceVersion(5, 12, 0)
          .ports(
              ports ->
                  ports
                      .addInputPort(
                          "Configuration Input",
                          "Configuration data.",
                          ConfigPortObject.TYPE)
                      .addOutputTable(
                          "Result", "Result of the request depending on the selected <b>Result Format</b>.")
                              .addOutputPort(
                          "Configuration Output",
                          "Configuration data (this is the same as the input port; it is provided as passthrough for"
                              + " sequentially chaining nodes to declutter your workflow connections).",
                          ConfigPortObject.TYPE)
                              )
          .model(
              model ->
                  model
                      .parametersClass(SubjectClassificationsNodeParameters.class)
                      .configure(HttpRequestNodeModel::configure)
                      .execute(HttpRequestNodeModel::execute))
          .nodeType(NodeFactory.NodeType.Other)
          .keywords("subjectClassifications", "GET /subject/scopus");

  /** Default constructor. */
  public SubjectClassificationsNodeFactory() {
    // Hands the shared definition to DefaultNodeFactory, so each instance is just a wrapper around
    // the same NODE.
    super(NODE);
  }
}
