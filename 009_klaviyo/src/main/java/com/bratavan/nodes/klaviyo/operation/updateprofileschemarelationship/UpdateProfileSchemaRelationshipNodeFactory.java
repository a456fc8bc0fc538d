package com.bratavan.nodes.klaviyo.operation.updateprofileschemarelationship;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the PATCH that updates an object schema's profile relationship. The shared HTTP
 * request model does the configure and execute work, driven by the parameters class.
 */
public final class UpdateProfileSchemaRelationshipNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The configuration port
	 * is both input and output so that several request nodes can be chained on one connection.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Update Profile Schema Relationship")
		.icon("../../node.png")
		.shortDescription("Update Profile Schema Relationship")
		.fullDescription("""
			\t\t\t<p>Update a relationship between an object schema and a profile<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
			<p><b>Scopes:</b>
			<tt>custom-objects:write</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_profile_schema_relationship.json">OpenAPI Spec</a></p>
			""")
		.sinceVersion(5, 9, 0)
		.ports(p -> p
			.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
			.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
			.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
			)
		.model(m -> m
			.parametersClass(UpdateProfileSchemaRelationshipNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel::execute)
			)
		.nodeType(NodeFactory.NodeType.Other)
		.keywords("update_profile_schema_relationship", "PATCH /api/object-schemas/{id}/relationships/profile-object-schemas")
	;

	public UpdateProfileSchemaRelationshipNodeFactory() {
		super(NODE);
	}

}
