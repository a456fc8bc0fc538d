/*
 * Declares the Create Form node for KNIME. It has a configuration input port, a result table, and
 * a configuration output that passes the input through, and it takes its settings from
 * CreateFormNodeParameters. Configuration and execution are handed to the static
 * HttpRequestNodeModel methods, which build the request from those parameters.
 */
package com.bratavan.nodes.klaviyo.operation.createform;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CreateFormNodeFactory extends DefaultNodeFactory {

  /**
   * Built once when the class loads and shared by every factory instance. The keywords pair the
   * operation id with the HTTP method and path, so a search for either finds the node; keep them
   * in step with the path set in CreateFormNodeParameters.getRequestParams.
   */
  private static final DefaultNode NODE = //
      DefaultNode.create().name("Create Form").icon("../../node.png").shortDescription("Create Form") //
          .fullDescription("""
              			<p>Create a new form.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
              <p><b>Scopes:</b>
              <tt>forms:write</tt></p>
              <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_form.json">OpenAPI Spec</a></p>
              """) //
          .sinceVersion(5, 9, 0) //
          .ports(ports -> ports//
              .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)//
              .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")//
              .addOutputPort("Configuration Output", """
                  Configuration data (this is the same as the input port; it is provided \
                  as passthrough for sequentially chaining nodes to declutter your workflow \
                  connections).""", ConfigPortObject.TYPE)//
          )//
          .model(model -> model//
              .parametersClass(CreateFormNodeParameters.class)//
              .configure(HttpRequestNodeModel::configure)//
              .execute(HttpRequestNodeModel::execute)) //
          .nodeType(NodeFactory.NodeType.Other) //
          .keywords("create_form", "POST /api/forms");

  /**
   * Passes the shared description to DefaultNodeFactory and keeps no state of its own.
   */
  public CreateFormNodeFactory() {
    super(NODE);
  }
}
