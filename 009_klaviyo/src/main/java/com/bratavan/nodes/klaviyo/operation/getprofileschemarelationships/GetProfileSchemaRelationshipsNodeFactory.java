/*
 * Registers a node that sends GET /api/object-schemas/{id}/relationships/profile-object-schemas
 * and uses GetProfileSchemaRelationshipsNodeParameters for its settings. Its configure and execute
 * steps are delegated to HttpRequestNodeModel, so the factory itself only holds metadata and port
 * wiring.
 */
package com.bratavan.nodes.klaviyo.operation.getprofileschemarelationships;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetProfileSchemaRelationshipsNodeFactory extends DefaultNodeFactory {
	/**
	 * Shared, load-time description. Ports are indexed in the order they are added: the
	 * configuration comes in, and the result table and a configuration passthrough go out.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Get Profile Schema Relationships")
		.icon("../../node.png")
		.shortDescription("Get Profile Schema Relationships")
		.fullDescription("""
			\t\t\t<p>Get related profile object schemas for an object schema<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
			<p><b>Scopes:</b>
			<tt>custom-objects:read</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_profile_schema_relationships.json">OpenAPI Spec</a></p>
			""")
		.sinceVersion(5, 9, 0)
		.ports(ports -> ports
			.addInputPort(
				"Configuration Input",
				"Configuration data.",
				ConfigPortObject.TYPE
			)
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
		.model(model -> model
			.parametersClass(GetProfileSchemaRelationshipsNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel::execute)
		)
		.nodeType(NodeFactory.NodeType.Other)
		.keywords("get_profile_schema_relationships", "GET /api/object-schemas/{id}/relationships/profile-object-schemas");

	/**
	 * Kept public and argument-free so KNIME can instantiate it reflectively; it passes the static
	 * NODE description upward.
	 */
	public GetProfileSchemaRelationshipsNodeFactory() {
		super(NODE);
	}
}
