package com.bratavan.nodes.openlegaldata.de.operation.lawscitingcases;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the Laws Citing Cases node.
 * <p>
 * Cases whose body cites this law section.
 * <p>
 * Backed by Elasticsearch (<tt>CaseIndex.cited_laws</tt>). The
 * <tt>(book_slug, section_slug)</tt> token is stable across book
 * revisions, so cross-revision lookup is implicit — no
 * sibling-id expansion needed.
 * <p>
 * On ES failure raises <tt>SearchBackendTimeout</tt> (transient,
 * retryable) or <tt>SearchBackendUnavailable</tt> (hard outage). Both
 * serialise to 503 with a structured body; agents differentiate
 * via the <tt>retryable</tt> field.
 * <p>
 * Operation: &lt;tt&gt;GET /api/laws/{id}/citing_cases/&lt;/tt&gt;
 */
public final class LawsCitingCasesNodeFactory extends DefaultNodeFactory {

  /**
   * Configuration comes in, and the result table plus the unchanged configuration go out; the
   * request itself is run by HttpRequestNodeModel. The 503 behaviour in the description belongs to
   * the server, and this definition adds no handling for that status.
   */
  private static final DefaultNode NODE = DefaultNode.create()
      .name("Laws Citing Cases")
      .icon("../../node.png")
      .shortDescription("Cases whose body cites this law section.")
      .fullDescription("""
                       \t\t\t<p>Backed by Elasticsearch (<tt>CaseIndex.cited_laws</tt>). The
                       <tt>(book_slug, section_slug)</tt> token is stable across book
                       revisions, so cross-revision lookup is implicit — no
                       sibling-id expansion needed.</p>
                       <p>On ES failure raises <tt>SearchBackendTimeout</tt> (transient,
                       retryable) or <tt>SearchBackendUnavailable</tt> (hard outage). Both
                       serialise to 503 with a structured body; agents differentiate
                       via the <tt>retryable</tt> field.</p>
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
          .parametersClass(LawsCitingCasesNodeParameters.class)
          .configure(HttpRequestNodeModel::configure)
          .execute(HttpRequestNodeModel::execute))
      .nodeType(NodeFactory.NodeType.Other)
      .keywords("api_laws_citing_cases", "GET /api/laws/{id}/citing_cases/");

  /**
   * All behaviour comes from NODE; the constructor only hands it to the base class.
   */
  public LawsCitingCasesNodeFactory() {
    super(NODE);
  }
}
