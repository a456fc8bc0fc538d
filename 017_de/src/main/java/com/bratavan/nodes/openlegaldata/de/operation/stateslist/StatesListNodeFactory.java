/*
 * Registers the States List node with a static DefaultNode description. The description links the
 * dialog to StatesListNodeParameters and delegates configure and execute to the shared static
 * methods of HttpRequestNodeModel.
 */
package com.bratavan.nodes.openlegaldata.de.operation.stateslist;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class StatesListNodeFactory extends DefaultNodeFactory {

  /**
   * Built once at class load. It declares a config input, one result table and a config output,
   * and tags the node with api_states_list, the operation id also used for extension mapper
   * lookup.
   */
  private static final DefaultNode NODE = DefaultNode.create()
      .name("States List")
      .icon("../../node.png")
      .shortDescription("States / federal states (read-only).")
      .fullDescription("""
          Filter by <tt>country_id</tt>.
          """)
      .sinceVersion(5, 9, 0)
      .ports(port -> port
          .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
          .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
          .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
              ConfigPortObject.TYPE)
      )
      .model(model -> model
          .parametersClass(StatesListNodeParameters.class)
          .configure(HttpRequestNodeModel::configure)
          .execute(HttpRequestNodeModel::execute))
      .nodeType(NodeFactory.NodeType.Other)
      .keywords("api_states_list", "GET /api/states/");

  /**
   * Passes the shared description to the superclass.
   */
  public StatesListNodeFactory() {
    super(NODE);
  }
}
