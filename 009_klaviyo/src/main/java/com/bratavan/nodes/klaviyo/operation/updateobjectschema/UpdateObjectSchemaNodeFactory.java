/*
 * Defines a node that sends a PATCH request to update one object schema and hands that definition
 * to the DefaultNodeFactory superclass. The node takes one configuration input, produces a result
 * table, and passes the same configuration through as a second output. Settings are bound to
 * UpdateObjectSchemaNodeParameters, and both configure and execute are delegated to the shared
 * HttpRequestNodeModel handlers, so what is sent is decided by the parameters class.
 */
package com.bratavan.nodes.klaviyo.operation.updateobjectschema;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the factory class of the node, which adds nodes to extension point.
 */
@SuppressWarnings("squid:S3400")
public final class UpdateObjectSchemaNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance; it is static so the
	 * constructor can pass it to super.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Update Object Schema")
			.icon("../../node.png")
			.shortDescription("Update Object Schema")
			.fullDescription("""
										<p>Update the object schema with the given ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
							<p><b>Scopes:</b>
							<tt>custom-objects:write</tt></p>
							<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_object_schema.json">OpenAPI Spec</a></p>
							""")
			.sinceVersion(5, 9, 0)
			.ports(ports -> {
				// Ports are indexed in the order they are added, so the configuration is input 0,
				// the result table is output 0 and the passthrough is output 1.
				ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE);
				ports.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.");
				ports.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE);
			})
			.model(model -> model
					.parametersClass(UpdateObjectSchemaNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("update_object_schema", "PATCH /api/object-schemas/{id}");

	/**
	 * Adds no logic of its own; all node metadata and behaviour come from NODE.
	 */
	@SuppressWarnings("java:S1176")
	public UpdateObjectSchemaNodeFactory() {
		super(NODE);
	}
}
