/*
 * Declares a KNIME node that sends a PATCH request to update a relationship between object
 * schemas. The static NODE descriptor wires one configuration input, a result table and a
 * passthrough configuration output, and hands both configure and execute to the shared
 * HttpRequestNodeModel. That model reads the request details from an
 * UpdateObjectSchemaRelationshipNodeParameters instance.
 */
package com.bratavan.nodes.klaviyo.operation.updateobjectschemarelationship;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class UpdateObjectSchemaRelationshipNodeFactory extends DefaultNodeFactory {

  /**
   * Built once at class load and shared by every factory instance. The keywords hold both the
   * operation id and the method-plus-path text, so a node search can match either form.
   */
  private static final DefaultNode NODE = DefaultNode.create()
          .name("Update Object Schema Relationship")
          .icon("../../node.png")
          .shortDescription("Update Object Schema Relationship")
          .fullDescription("""
			\t\t\t<p>Update a relationship between object schemas<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
			<p><b>Scopes:</b>
			<tt>custom-objects:write</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_object_schema_relationship.json">OpenAPI Spec</a></p>
			""")
          .sinceVersion(5, 9, 0)
          .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                  .addOutputTable(
                          "Result",
                          "Result of the request depending on the selected <b>Result Format</b>."
                  )
                  .addOutputPort(
                          "Configuration Output",
                          "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                          ConfigPortObject.TYPE
                  )
          )
          .model(model -> model.parametersClass(UpdateObjectSchemaRelationshipNodeParameters.class)
                  .configure(HttpRequestNodeModel::configure)
                  .execute(HttpRequestNodeModel::execute)
          )
          .nodeType(NodeFactory.NodeType.Other)
          .keywords("update_object_schema_relationship", "PATCH /api/object-schemas/{id}/relationships/object-schemas"
          );

  /**
   * Silences the deprecation warnings raised by this constructor's call into DefaultNodeFactory.
   */
  @SuppressWarnings("deprecation")
  public UpdateObjectSchemaRelationshipNodeFactory() {
    // Every instance passes the same static NODE, so all of them describe an identical node.
    super(NODE);
  }

}
