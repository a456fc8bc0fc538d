/*
 * Declares the Get User node once, as a static definition that the factory hands to its
 * superclass. The node's execute step sends a GET to the user route and writes the result to a
 * table port. The {id} placeholder in that route is filled from the path parameters that
 * GetUserNodeParameters supplies. An optional configuration port takes a ConfigPortObject in and
 * passes it through unchanged, so several nodes can be chained on one configuration.
 */
package com.bratavan.nodes.hackernews.v0.operation.getuser;

import com.bratavan.nodes.hackernews.v0.HttpRequestNodeModel;
import com.bratavan.nodes.hackernews.v0.port.ConfigPortObject;

import org.knime.core.node.BufferedDataTable;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class GetUserNodeFactory extends DefaultNodeFactory {
  private static final DefaultNode NODE = //
      DefaultNode.create(). //
          name("Get User"). //
          icon("../../node.png"). //
          shortDescription("Get a user from Hacker News."). //
          fullDescription( //
              "\t\t\tUsers are identified by case-sensitive identifiers. Only users that\n"
                  + "have public activity (comments or story submissions) on the site are\n"
                  + "available. Provide a user identifier to get the user details.\n") //
          .sinceVersion(5, 7, 0). //
          dynamicPorts(port -> { //
              // The result port is fixed to one buffered data table, whose columns depend on the
              // selected result format.
              port.addOutputPortGroup("table", p -> p //
                  .name("Result") //
                  .description("Result of the request depending on the selected <b>Result Format</b>.") //
                  .fixed(BufferedDataTable.TYPE)); //
              // Input and output share one group, so connecting the optional configuration input
              // also yields the matching passthrough output.
              port.addInputAndOutputPortGroup("configuration", p -> p //
                  .inputName("Configuration Input") //
                  .inputDescription(
                      "Result of the request depending on the selected <b>Result Format</b>.") //
                  .outputName("Configuration Output") //
                  .outputDescription("Configuration data (this is the same as the input port; "
                      + "it is provided as passthrough for sequentially chaining nodes to "
                      + "declutter your workflow connections).") //
                  .optional() //
                  .supportedTypes(ConfigPortObject.TYPE)); //
          }) //
          .model(model -> model //
              .parametersClass(GetUserNodeParameters.class) //
              .configure(HttpRequestNodeModel::configure) //
              .execute(HttpRequestNodeModel.buildExecute("GET", "/user/{id}.json"))
              ) //
          .nodeType(NodeType.Other). //
          keywords("getUser", "GET /user/{id}.json");

  public GetUserNodeFactory() {
    super(NODE);
  }
}
