/*
 * Registers the node that requests the profile tied to one event through GET
 * /api/events/{id}/profile. It is built the same way as the single-profile factory: one static
 * DefaultNode is passed to DefaultNodeFactory, configure and execute are delegated to
 * HttpRequestNodeModel, and the request details come from GetProfileForEventNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getprofileforevent;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetProfileForEventNodeFactory extends DefaultNodeFactory {
  /**
   * Ports are the configuration input, a result table output, and the unchanged configuration
   * passed on as a second output. The description lists the two read scopes the call needs.
   */
  private static final DefaultNode NODE = //
      DefaultNode.create() //
          .name("Get Profile for Event") //
          .icon("../../node.png") //
          .shortDescription("Get Profile for Event") //
          .fullDescription("""
            \t\t\t<p>Get the profile associated with an event with the given event ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
            <p><b>Scopes:</b>
            <tt>events:read</tt>
            <tt>profiles:read</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_profile_for_event.json">OpenAPI Spec</a></p>
            """) //
          .sinceVersion(5, 9, 0)  //
          .ports(ports -> ports //
              .addInputPort("Configuration Input", "Configuration data.",
                  ConfigPortObject.TYPE) //
              .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
              .addOutputPort("Configuration Output",
                  "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                  ConfigPortObject.TYPE)) //
          .model(model -> model //
              .parametersClass(GetProfileForEventNodeParameters.class)
              .configure(HttpRequestNodeModel::configure) //
              .execute(HttpRequestNodeModel::execute))
          .nodeType(NodeFactory.NodeType.Other) //
          .keywords("get_profile_for_event", "GET /api/events/{id}/profile");

  /**
   * Every instance wraps the same shared NODE and keeps no state of its own.
   */
  public GetProfileForEventNodeFactory() {
    super(NODE);
  }
}
