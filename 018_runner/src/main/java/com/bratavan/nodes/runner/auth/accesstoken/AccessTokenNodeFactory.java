/*
 * Declares the Access Token node. It takes an optional configuration input and produces a
 * configuration output, with AccessTokenNodeParameters as its settings. The node's configure and
 * execute steps are handed to AccessTokenNodeModel.
 */
package com.bratavan.nodes.runner.auth.accesstoken;

import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class AccessTokenNodeFactory extends DefaultNodeFactory {

  private static final DefaultNode NODE = DefaultNode
      .create()
      .name("Access Token")
      .icon("../../node.png")
      .shortDescription("HTTP API Key Auth")
      .fullDescription("""
          Personal access token issued via the user profile. Pass as <tt>Authorization: ApiKey &lt;token&gt;</tt>. Tokens carry a scope and have an expiry date.
          """)
      .sinceVersion(5, 9, 0)
      .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE_OPTIONAL)
          .addOutputPort("Configuration Output", "Configuration data.", ConfigPortObject.TYPE))
      .model(model -> model.parametersClass(AccessTokenNodeParameters.class)
          .configure(AccessTokenNodeModel::configure)
          .execute(AccessTokenNodeModel::execute))
      .nodeType(NodeFactory.NodeType.Source);

  public AccessTokenNodeFactory() {
    super(NODE);
  }

}
