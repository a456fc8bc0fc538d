/*
 * Registers a KNIME node that deletes an object type by its ID by passing one static node
 * description to the DefaultNodeFactory constructor. The description sets a configuration input, a
 * result table and a passthrough configuration output. It hands configure and execute to the
 * shared HttpRequestNodeModel methods, with settings from DeleteObjectTypeNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.deleteobjecttype;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class DeleteObjectTypeNodeFactory extends DefaultNodeFactory {

	/**
	 * All instances share the one NODE description, which is built at class load and so exists
	 * before this call.
	 */
	public DeleteObjectTypeNodeFactory() {
		super(NODE);
	}

	/**
	 * The keywords repeat the operation id used for mapper lookup and the method and path the
	 * parameters class sends.
	 */
	private static final DefaultNode NODE = 
		DefaultNode.create()
			.name("Delete Object Type")
			.icon("../../node.png")
			.shortDescription("Delete Object Type")
			.fullDescription("\t\t\t<p>Delete the object type with the given ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>\n<p><b>Scopes:</b>\n<tt>custom-objects:write</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/delete_object_type.json\">OpenAPI Spec</a></p>\n")
			.sinceVersion(5, 9, 0)
			.ports(ports -> ports
				.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
				.addOutputTable(
					"Result",
					"Result of the request depending on the selected <b>Result Format</b>.")
				.addOutputPort("Configuration Output","Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
			.model(model -> model
				.parametersClass(DeleteObjectTypeNodeParameters.class)
				.configure(HttpRequestNodeModel::configure)
				.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("delete_object_type", "DELETE /api/object-types/{id}");
}
