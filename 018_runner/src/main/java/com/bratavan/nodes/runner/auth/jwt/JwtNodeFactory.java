/*
 * Declares the JWT node with an optional configuration input, a configuration output, and
 * JwtNodeParameters as its settings. Its configure and execute steps are delegated to
 * JwtNodeModel.
 */
package com.bratavan.nodes.runner.auth.jwt;

import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class JwtNodeFactory extends DefaultNodeFactory {

  private static final DefaultNode NODE = DefaultNode
      .create()
      .name("JWT")
      .icon("../../node.png")
      .shortDescription("HTTP Auth (bearer)")
      .fullDescription("""
          \t\t\tUse a user-specific JWT for authentication. Please use the <b>Login</b>
          node to request the JWT and copy it or pass it via flow variable to
          this node.
          """)
      .sinceVersion(5, 9, 0)
      .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE_OPTIONAL)
          .addOutputPort("Configuration Output", "Configuration data.", ConfigPortObject.TYPE))
      .model(model -> model.parametersClass(JwtNodeParameters.class)
          .configure(JwtNodeModel::configure)
          .execute(JwtNodeModel::execute))
      .nodeType(NodeFactory.NodeType.Source);

  public JwtNodeFactory() {
    super(NODE);
  }

}
