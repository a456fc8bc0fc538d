/*
 * Registers the "Courts Read" node by building one static DefaultNode descriptor and passing it to
 * the DefaultNodeFactory constructor. The descriptor names CourtsReadNodeParameters as the
 * settings class and hands configure and execute to the static methods of HttpRequestNodeModel, so
 * the request itself comes from the parameters class. It declares a configuration input, a result
 * table and a configuration output, which the text describes as a passthrough for chaining nodes.
 */
package com.bratavan.nodes.openlegaldata.de.operation.courtsread;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CourtsReadNodeFactory extends DefaultNodeFactory {

  /**
   * Built once when the class loads and shared by every factory instance; the keywords carry the
   * operation id and the GET method and path that CourtsReadNodeParameters also sets up.
   */
  private static final DefaultNode NODE = DefaultNode.create() //
      .name("Courts Read") //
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
          .parametersClass(CourtsReadNodeParameters.class) //
          .configure(HttpRequestNodeModel::configure) //
          .execute(HttpRequestNodeModel::execute) //
      ).nodeType(NodeFactory.NodeType.Other) //
      .keywords("api_courts_read", "GET /api/courts/{id}/");

  public CourtsReadNodeFactory() {
    super(NODE);
  }

}
