/*
 * Declares the node that lists a project's API keys, using the shared HTTP request model with GET
 * and the path template /organization/projects/{project_id}/api_keys. The settings class fills the
 * {project_id} placeholder through its path parameters and supplies the query parameters and the
 * response mapper. The configuration input is passed through to a second output next to the result
 * table.
 */
package com.bratavan.nodes.openai.v1.operation.listprojectapikeys;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the {@code GET /organization/projects/{project_id}/api_keys} operation. The
 * request settings are defined in {@link ListProjectApiKeysNodeParameters}.
 */
public class ListProjectApiKeysNodeFactory extends DefaultNodeFactory {

  /**
   * Created once at class load and shared by all factory instances. The path template is handed to
   * buildExecute with {project_id} left in place, matching the settings' path parameter of the
   * same name.
   */
  private static final DefaultNode NODE =
      DefaultNode.create()
          .name("List Project Api Keys")
          .icon("../../node.png")
          .shortDescription("List project API keys")
          .fullDescription("Returns a list of API keys in the project.\n")
          .ports(
              ports ->
                  ports
                      .addInputPort("Configuration Input", "Configuration data.",
                          ConfigPortObject.TYPE)
                      .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                      .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                          ConfigPortObject.TYPE)
          )
          .model(model -> model
              .parametersClass(ListProjectApiKeysNodeParameters.class)
              .configure(HttpRequestNodeModel::configure)
              .execute(
                  HttpRequestNodeModel.buildExecute("GET", "/organization/projects/{project_id}/api_keys"))
          )
          .nodeType(NodeFactory.NodeType.Other)
          .keywords("list-project-api-keys", "GET /organization/projects/{project_id}/api_keys");

  /**
   * Passes the shared static description to DefaultNodeFactory.
   */
  public ListProjectApiKeysNodeFactory() {
    super(NODE);
  }
}
