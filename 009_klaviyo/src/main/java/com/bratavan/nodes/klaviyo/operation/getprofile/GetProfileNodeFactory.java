/*
 * Registers a KNIME node that requests one profile by ID with GET /api/profiles/{id}. Metadata,
 * ports and behaviour are assembled once into a static DefaultNode, and the constructor hands it
 * to DefaultNodeFactory. Configure and execute are both delegated to HttpRequestNodeModel, which
 * works from the parameters class named in the model section. The configuration input is passed
 * through to a second output so several such nodes can be chained one after another.
 */
package com.bratavan.nodes.klaviyo.operation.getprofile;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetProfileNodeFactory extends DefaultNodeFactory {
  /**
   * Built when the class loads and shared by every factory instance. The description is static
   * HTML shown to users. The keywords hold the operation id and the method with its path, so node
   * search finds the node by either.
   */
  private static final DefaultNode NODE = //
      DefaultNode.create() //
          .name("Get Profile") //
          .icon("../../node.png") //
          .shortDescription("Get Profile") //
          .fullDescription("""
            \t\t\t<p>Get the profile with the given profile ID.</p>
            <p>Use the <tt>additional-fields</tt> parameter to include subscriptions and predictive analytics data in your response.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt><br/><br/>Rate limits when using the <tt>include=list</tt> parameter in your API request:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt><br/><br/>Rate limits when using the <tt>include=segment</tt> parameter in your API request:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt><br/><br/>To learn more about how the <tt>include</tt> parameter impacts rate limits, check out our <a href="https://developers.klaviyo.com/en/v2026-07-15/docs/rate_limits_and_error_handling">Rate limits, status codes, and errors</a> guide.</p>
            <p><b>Scopes:</b>
            <tt>profiles:read</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_profile.json">OpenAPI Spec</a></p>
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
              .parametersClass(GetProfileNodeParameters.class)
              .configure(HttpRequestNodeModel::configure) //
              .execute(HttpRequestNodeModel::execute))
          .nodeType(NodeFactory.NodeType.Other) //
          .keywords("get_profile", "GET /api/profiles/{id}");

  /**
   * Holds no state of its own; every instance wraps the same NODE.
   */
  public GetProfileNodeFactory() {
    super(NODE);
  }
}
