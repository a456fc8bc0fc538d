/*
 * Registers a node that removes the link between an object schema and a profile with one DELETE
 * call. The node is described once in a static DefaultNode. Its settings come from
 * DeleteProfileSchemaRelationshipNodeParameters, and both configure and execute go to the shared
 * static methods of HttpRequestNodeModel, so this factory holds no request logic of its own.
 */
package com.bratavan.nodes.klaviyo.operation.deleteprofileschemarelationship;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Adds no overrides; all of the node's behaviour comes from the description passed to the
 * superclass.
 */
@SuppressWarnings("restriction")
public final class DeleteProfileSchemaRelationshipNodeFactory extends DefaultNodeFactory {
	
	/**
	 * Created once when the class loads and shared by every factory instance. The configuration
	 * port comes in and goes out again next to the result table, so the next node can chain from
	 * it. The keywords repeat the operation id and the HTTP method with its path, so a search by
	 * either finds the node.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
	                                                   .name("Delete Profile Schema Relationship")
			                                           .icon("../../node.png")
			                                           .shortDescription("Delete Profile Schema Relationship")
			                                           .fullDescription("""
			                                                            \t\t\t<p>Delete a relationship between an object schema and a profile<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
			                                                            <p><b>Scopes:</b>
			                                                            <tt>custom-objects:write</tt></p>
			                                                            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/delete_profile_schema_relationship.json">OpenAPI Spec</a></p>
			                                                            """)
			                                           .sinceVersion(5, 9, 0)
			                                           .ports(ports -> ports.addInputPort("Configuration Input",
			                                                                              "Configuration data.",
			                                                                              ConfigPortObject.TYPE)
			                                                                .addOutputTable("Result",
			                                                                                "Result of the request depending on the selected <b>Result Format</b>.")
			                                                                .addOutputPort("Configuration Output",
			                                                                               "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
			                                                                               ConfigPortObject.TYPE))
			                                           .model(model -> model.parametersClass(DeleteProfileSchemaRelationshipNodeParameters.class)
			                                                                .configure(HttpRequestNodeModel::configure)
			                                                                .execute(HttpRequestNodeModel::execute))
			                                           .nodeType(NodeType.Other)
			                                           .keywords("delete_profile_schema_relationship",
			                                        		   "DELETE /api/object-schemas/{id}/relationships/profile-object-schemas");
			                                          
	
	/**
	 * Takes no arguments and only passes the shared NODE up, so every instance describes the same
	 * node.
	 */
	public DeleteProfileSchemaRelationshipNodeFactory() {
		super(NODE);
	}

}
