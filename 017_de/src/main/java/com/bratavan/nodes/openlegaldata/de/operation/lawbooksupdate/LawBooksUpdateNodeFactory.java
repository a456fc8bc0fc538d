package com.bratavan.nodes.openlegaldata.de.operation.lawbooksupdate;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the Law Books Update node.
 * <p>
 * ViewSet for law books (e.g. BGB, StGB, GG).
 * <p>
 * Lists, retrieves, creates, and updates law books. Each book can have
 * multiple revisions identified by <tt>revision_date</tt>; the most recent is
 * marked <tt>latest=True</tt>. Filter by <tt>slug</tt>, <tt>code</tt>, <tt>latest</tt>, or <tt>revision_date</tt>.
 * Write operations require authentication.
 * <p>
 * Operation: &lt;tt&gt;PUT /api/law_books/{id}/&lt;/tt&gt;
 */
public final class LawBooksUpdateNodeFactory extends DefaultNodeFactory {

  /**
   * Built once when the class loads and shared by every factory instance, so it must not hold
   * per-node state. The ports are, in order: configuration in, then the result table and the
   * unchanged configuration out. The keywords repeat the operation id and the method with its
   * path, so a search for either finds the node.
   */
  private static final DefaultNode NODE = DefaultNode.create()
      .name("Law Books Update")
      .icon("../../node.png")
      .shortDescription("ViewSet for law books (e.g. BGB, StGB, GG).")
      .fullDescription("""
                       \t\t\tLists, retrieves, creates, and updates law books. Each book can have
                       multiple revisions identified by <tt>revision_date</tt>; the most recent is
                       marked <tt>latest=True</tt>. Filter by <tt>slug</tt>, <tt>code</tt>, <tt>latest</tt>, or <tt>revision_date</tt>.
                       Write operations require authentication.
                       """)
      .sinceVersion(5, 9, 0)
      .ports(ports -> ports
          .addInputPort("Configuration Input", "Configuration data.",
              ConfigPortObject.TYPE)
          .addOutputTable("Result",
              "Result of the request depending on the selected <b>Result Format</b>.")
          .addOutputPort("Configuration Output",
              "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
              ConfigPortObject.TYPE))
      .model(model -> model
          .parametersClass(LawBooksUpdateNodeParameters.class)
          .configure(HttpRequestNodeModel::configure)
          .execute(HttpRequestNodeModel::execute))
      .nodeType(NodeFactory.NodeType.Other)
      .keywords("api_law_books_update", "PUT /api/law_books/{id}/");

  /**
   * All behaviour comes from NODE; the constructor only hands it to the base class.
   */
  public LawBooksUpdateNodeFactory() {
    super(NODE);
  }
}
