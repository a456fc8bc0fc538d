/*
 * Registers a KNIME node that deletes a relationship between object schemas by passing one static
 * node description to the DefaultNodeFactory constructor. The description sets a configuration
 * input, a result table, and a configuration output described as a passthrough of the input. It
 * hands configure and execute to the shared HttpRequestNodeModel methods, with settings from
 * DeleteObjectSchemaRelationshipNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.deleteobjectschemarelationship;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class DeleteObjectSchemaRelationshipNodeFactory extends DefaultNodeFactory {

	/**
	 * All instances share the one NODE description, which is built when the class loads and so
	 * exists before this constructor passes it up.
	 */
	public DeleteObjectSchemaRelationshipNodeFactory() {
		super(NODE);
	}

	/**
	 * The keywords hold the same operation id that the parameters class uses to look up extension
	 * mappers, plus the method and path template it sends.
	 */
	private static final DefaultNode NODE = 
		DefaultNode.create()
			.name("Delete Object Schema Relationship")
			.icon("../../node.png")
			.shortDescription("Delete Object Schema Relationship")
			.fullDescription("\t\t\t<p>Delete a relationship between object schemas<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>\n<p><b>Scopes:</b>\n<tt>custom-objects:write</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/delete_object_schema_relationship.json\">OpenAPI Spec</a></p>\n")
			.sinceVersion(5, 9, 0)
			.ports(ports -> ports
				.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
				.addOutputTable(
					"Result",
					"Result of the request depending on the selected <b>Result Format</b>.")
				.addOutputPort("Configuration Output","Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
			.model(model -> model
				.parametersClass(DeleteObjectSchemaRelationshipNodeParameters.class)
				.configure(HttpRequestNodeModel::configure)
				.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("delete_object_schema_relationship", "DELETE /api/object-schemas/{id}/relationships/object-schemas");
}
