/*
 * Declares a workflow node that asks for the IDs of all lists linked to one tag by sending a GET
 * request to the tag's list relationships. A single static descriptor sets the name, description,
 * ports and keywords, and the constructor passes it to the superclass. Configuration and execution
 * go through the shared HttpRequestNodeModel callbacks, and GetListIdsForTagNodeParameters defines
 * the request itself. The configuration port is copied from input to output for chaining.
 */
package com.bratavan.nodes.klaviyo.operation.getlistidsfortag;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory.
 *
 */
@SuppressWarnings("restriction")
public final class GetListIdsForTagNodeFactory extends DefaultNodeFactory {
  /**
   * Created once per class and reused. The parametersClass entry ties the dialog and the request
   * building to the tag parameters class, while the configure and execute steps stay generic.
   */
  private static final DefaultNode NODE = DefaultNode.create()
      .name("Get List Ids for Tag")
      .icon("../../node.png")
      .shortDescription("Get List IDs for Tag")
        .fullDescription("""
            \t\t\t<p>Returns the IDs of all lists associated with the given tag.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
            <p><b>Scopes:</b>
            <tt>lists:read</tt>
            <tt>tags:read</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_list_ids_for_tag.json">OpenAPI Spec</a></p>
            """)
      .sinceVersion(5, 9, 0)

      .ports(ports -> ports
          .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
          .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
          .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
      .model(model -> model
          .parametersClass(GetListIdsForTagNodeParameters.class)
          .configure(HttpRequestNodeModel::configure)
          .execute(HttpRequestNodeModel::execute))
      .nodeType(NodeFactory.NodeType.Other)
      .keywords(new String[] {
        "get_list_ids_for_tag",
        "GET /api/tags/{id}/relationships/lists",
      });

  /**
   * Passes the prebuilt descriptor to DefaultNodeFactory; nothing is created per instance.
   */
  public GetListIdsForTagNodeFactory() {
    super(NODE);
  }
}
