/*
 * Registers a node that creates or updates a push token with one POST request. It declares a
 * single static node description that binds CreatePushTokenNodeParameters as its settings and
 * hands configure and execute to HttpRequestNodeModel. The node reads a configuration port object
 * and writes a result table whose shape follows the chosen result format. It also exposes a
 * configuration output, described as a passthrough of the input, so request nodes can be chained
 * one after another.
 */
package com.bratavan.nodes.klaviyo.operation.createpushtoken;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CreatePushTokenNodeFactory extends DefaultNodeFactory {

  /**
   * Created once at class load and shared by every factory instance. The keywords carry the
   * operation id and the HTTP route that CreatePushTokenNodeParameters uses, and the full
   * description is HTML shown as node documentation.
   */
  private static final DefaultNode NODE =
      DefaultNode.create()
          .name("Create Push Token")
          .icon("../../node.png")
          .shortDescription("Create or Update Push Token")
          .fullDescription("""
              \t\t\t<p>Create or update a push token.</p>
              <p>This endpoint can be used to migrate push tokens from another platform to Klaviyo. Please use our mobile SDKs (<a href="https://github.com/klaviyo/klaviyo-swift-sdk">iOS</a> and <a href="https://github.com/klaviyo/klaviyo-android-sdk">Android</a>) to create push tokens from users' devices.</p>
              <p>The maximum allowed payload size is 100KB.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
              <p><b>Scopes:</b>
              <tt>profiles:write</tt>
              <tt>push-tokens:write</tt></p>
              <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_push_token.json">OpenAPI Spec</a></p>
              """)
          .sinceVersion(5, 9, 0)
          .ports(ports -> ports
              .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
              .addOutputTable("Result",
                  "Result of the request depending on the selected <b>Result Format</b>.")
              .addOutputPort("Configuration Output",
                  "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                  ConfigPortObject.TYPE))
          .model(model -> model
              .parametersClass(CreatePushTokenNodeParameters.class)
              .configure(HttpRequestNodeModel::configure)
              .execute(HttpRequestNodeModel::execute))
          .nodeType(NodeType.Other)
          .keywords("create_push_token", "POST /api/push-tokens");

  public CreatePushTokenNodeFactory() {
    super(NODE);
  }

}
