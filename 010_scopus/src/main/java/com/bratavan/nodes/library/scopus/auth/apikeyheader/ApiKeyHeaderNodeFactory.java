/*
 * Declares the node: no inputs, one configuration output port, ApiKeyHeaderNodeParameters as its
 * settings, and configure and execute delegated to ApiKeyHeaderNodeModel. NODE is built once and
 * passed to the superclass by each factory instance.
 */
package com.bratavan.nodes.library.scopus.auth.apikeyheader;

import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ApiKeyHeaderNodeFactory extends DefaultNodeFactory {

  private static final DefaultNode NODE = //
      DefaultNode.create() //
          .name("Api Key Header").icon("../../node.png") //
          .shortDescription("HTTP API Key Auth") //
          .fullDescription("""
              HTTP API Key Auth
              """) //
          .sinceVersion(5, 12, 0) //
          .ports(p -> //
            p.addOutputPort("Configuration Output", //
                "Configuration data.", ConfigPortObject.TYPE)
          ) //
          .model(m -> m //
              .parametersClass(ApiKeyHeaderNodeParameters.class) //
              .configure(ApiKeyHeaderNodeModel::configure)
              .execute(ApiKeyHeaderNodeModel::execute)
          ) //
          .nodeType(NodeFactory.NodeType.Source) //
    ;

  public ApiKeyHeaderNodeFactory() {
    super(NODE);
  }
}
