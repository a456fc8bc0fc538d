/*
 * Registers the "Courts Update" node with the same descriptor pattern as the read factory: one
 * static DefaultNode passed to the DefaultNodeFactory constructor, with configure and execute
 * handed to HttpRequestNodeModel. Only the name, the parameters class CourtsUpdateNodeParameters
 * and the keywords differ. The short and full descriptions and the three ports match the read node
 * word for word, so text changes need copying to both.
 */
package com.bratavan.nodes.openlegaldata.de.operation.courtsupdate;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CourtsUpdateNodeFactory extends DefaultNodeFactory {

  /**
   * Built once when the class loads and shared by every instance; the keywords name the operation
   * id and the PUT method and path, while the request details come from
   * CourtsUpdateNodeParameters.
   */
  private static final DefaultNode NODE = DefaultNode.create() //
      .name("Courts Update") //
      .icon("../../node.png") //
      .shortDescription("ViewSet for courts.") //
      .fullDescription("""
			\t\t\tLists, retrieves, creates, and updates courts. Supports full-text search
			on <tt>name</tt>, <tt>aliases</tt>, and <tt>code</tt> via the <tt>search</tt> query parameter.
			Filter by state, jurisdiction, level of appeal, and more.
			Write operations require authentication; new courts are set to pending review.
			""") //
      .sinceVersion(5, 9, 0) //
      .ports(port -> port.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
      .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
      .addOutputPort("Configuration Output", """
      Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).""", ConfigPortObject.TYPE)
    ) //
      .model(model -> model //
          .parametersClass(CourtsUpdateNodeParameters.class) //
          .configure(HttpRequestNodeModel::configure) //
          .execute(HttpRequestNodeModel::execute) //
      ).nodeType(NodeFactory.NodeType.Other) //
      .keywords("api_courts_update", "PUT /api/courts/{id}/");

  public CourtsUpdateNodeFactory() {
    super(NODE);
  }

}
