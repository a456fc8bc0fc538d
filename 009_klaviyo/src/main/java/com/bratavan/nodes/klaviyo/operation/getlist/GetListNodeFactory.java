/*
 * Registers the node that reads a single list. A statically built DefaultNode declares the node's
 * name and description, one configuration input port, and two outputs: a result table and a
 * configuration passthrough. It binds GetListNodeParameters as the settings class and delegates
 * configure and execute to the shared HttpRequestNodeModel handlers. The factory itself only hands
 * this prebuilt definition to DefaultNodeFactory.
 */
package com.bratavan.nodes.klaviyo.operation.getlist;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetListNodeFactory extends DefaultNodeFactory {
  /**
   * Built once during class initialization and shared by every factory instance. Ports are
   * declared in order: the configuration input, then the result table, then the configuration
   * output that mirrors the input.
   */
  private static final DefaultNode NODE = DefaultNode //
    .create() //
    .name("Get List") //
    .icon("../../node.png") //
    .shortDescription("Get List") //
    .fullDescription("\t\t\t<p>Get a list with the given list ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt><br/><br/>Rate limits when using the <tt>additional-fields[list]=profile_count</tt> parameter in your API request:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt><br/><br/>To learn more about how the <tt>additional-fields</tt> parameter impacts rate limits, check out our <a href=\"https://developers.klaviyo.com/en/v2026-07-15/docs/rate_limits_and_error_handling\">Rate limits, status codes, and errors</a> guide.</p>\n<p><b>Scopes:</b>\n<tt>lists:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_list.json\">OpenAPI Spec</a></p>\n") //
    .sinceVersion(5, 9, 0) //
    .ports(ports -> ports //
      .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
      .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
      .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
    .model(model -> model //
      .parametersClass(GetListNodeParameters.class) //
      .configure(HttpRequestNodeModel::configure) //
      .execute(HttpRequestNodeModel::execute)) //
    .nodeType(NodeFactory.NodeType.Other)//
    .keywords("get_list", "GET /api/lists/{id}");

  /**
   * The constructor holds no state of its own. It passes the shared NODE definition to
   * DefaultNodeFactory, which serves all node metadata from it.
   */
  public GetListNodeFactory() {
    super(NODE);
  }
}
