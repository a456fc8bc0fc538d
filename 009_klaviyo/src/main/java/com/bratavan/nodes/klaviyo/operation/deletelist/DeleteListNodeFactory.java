/*
 * Registers a workflow node that deletes one list by ID over HTTP. It has the same port layout as
 * the delete-form node: a configuration input, a result table and a passthrough configuration
 * output. Configure and execute are delegated to the shared HttpRequestNodeModel, and
 * DeleteListNodeParameters provides the settings.
 */
package com.bratavan.nodes.klaviyo.operation.deletelist;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class DeleteListNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once at class load and shared across instances. The keywords expose the operation ID
	 * and the DELETE route to node search.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Delete List")
		.icon("../../node.png")
		.shortDescription("Delete List")
		.fullDescription("""
			\t\t\t<p>Delete a list with the given list ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
			<p><b>Scopes:</b>
			<tt>lists:write</tt></p>
			<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/delete_list.json\">OpenAPI Spec</a></p>
			""")
		.sinceVersion(5, 9, 0)
		.ports(p -> p
			.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
			.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
			.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
		.model(m -> m
			.parametersClass(DeleteListNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel::execute))
		.nodeType(NodeFactory.NodeType.Other)
		.keywords(new String[] { "delete_list", "DELETE /api/lists/{id}" });

	/**
	 * Only forwards the shared description to the superclass.
	 */
	public DeleteListNodeFactory() {
		super(NODE);
	}
}
