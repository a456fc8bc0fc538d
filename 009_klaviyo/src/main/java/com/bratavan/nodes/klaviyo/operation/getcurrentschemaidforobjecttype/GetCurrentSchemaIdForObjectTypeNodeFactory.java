/*
 * Declares a node that sends one GET request to read an object type's current schema. A single
 * static node definition connects three ports to GetCurrentSchemaIdForObjectTypeNodeParameters and
 * to the shared configure and execute handlers of HttpRequestNodeModel. The ports are the
 * configuration input, the result table and a pass-through copy of the configuration.
 */
package com.bratavan.nodes.klaviyo.operation.getcurrentschemaidforobjecttype;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Factory for the GetCurrentSchemaIdForObjectType node, implemented via {@link DefaultNode}.
 *
 * @noreference node factory
 */
public final class GetCurrentSchemaIdForObjectTypeNodeFactory
		extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The keywords hold both
	 * the operation identifier and the method with its path, so a search by either finds the node.
	 * The ports are declared in this order: one configuration input, then the result table, then
	 * the configuration output.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
	        .name("Get Current Schema Id for Object Type")
	        .icon("../../node.png")
	        .shortDescription("""
	                Get Current Schema ID for Object Type""")
	        .fullDescription("""
			<p>Get current schema for an object type<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
<p><b>Scopes:</b>
<tt>custom-objects:read</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_current_schema_id_for_object_type.json">OpenAPI Spec</a></p>
""")
	        .sinceVersion(5, 9, 0)
	        .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.",
	                        ConfigPortObject.TYPE)
	                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
			        .addOutputPort("Configuration Output", """
					        Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).""",
			                ConfigPortObject.TYPE))
	        .model(model -> model.parametersClass(GetCurrentSchemaIdForObjectTypeNodeParameters.class)
	                .configure(HttpRequestNodeModel::configure)
	                .execute(HttpRequestNodeModel::execute))
	        .nodeType(NodeType.Other)
	        .keywords(new String[] { "get_current_schema_id_for_object_type", "GET /api/object-types/{id}/relationships/current-schema" });

	/**
	 * Takes no arguments and only hands the shared static definition to the superclass, so each
	 * instance describes the same node.
	 */
	public GetCurrentSchemaIdForObjectTypeNodeFactory() {
		super(NODE);
	}
}
