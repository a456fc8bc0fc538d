/*
 * Registers a node that creates a relationship between an object schema and a profile with one
 * POST request. It declares a single static node description that binds
 * CreateProfileSchemaRelationshipNodeParameters as its settings and hands configure and execute to
 * HttpRequestNodeModel. The node reads a configuration port object and writes a result table whose
 * shape follows the chosen result format. It also offers a configuration output, described as a
 * passthrough of the input, so request nodes can be chained.
 */
package com.bratavan.nodes.klaviyo.operation.createprofileschemarelationship;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CreateProfileSchemaRelationshipNodeFactory extends DefaultNodeFactory {

  /**
   * Built once when the class loads and reused by every factory instance. The keywords repeat the
   * operation id and the HTTP route that the parameters class uses, and the full description is
   * HTML shown as node documentation.
   */
  private static final DefaultNode NODE =
      DefaultNode.create()
          .name("Create Profile Schema Relationship")
          .icon("../../node.png")
          .shortDescription("Create Profile Schema Relationship")
          .fullDescription("""
              \t\t\t<p>Create a relationship between an object schema and a profile<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
              <p><b>Scopes:</b>
              <tt>custom-objects:write</tt></p>
              <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_profile_schema_relationship.json">OpenAPI Spec</a></p>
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
              .parametersClass(CreateProfileSchemaRelationshipNodeParameters.class)
              .configure(HttpRequestNodeModel::configure)
              .execute(HttpRequestNodeModel::execute))
          .nodeType(NodeType.Other)
          .keywords("create_profile_schema_relationship",
              "POST /api/object-schemas/{id}/relationships/profile-object-schemas");

  public CreateProfileSchemaRelationshipNodeFactory() {
    super(NODE);
  }

}
