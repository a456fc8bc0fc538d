/*
 * Registers a workflow node that deletes one form by ID over HTTP. The static NODE description
 * declares three ports: a configuration input, a result table, and a configuration output that
 * passes the input straight through so nodes can be chained. Configure and execute are delegated
 * to the shared HttpRequestNodeModel. DeleteFormNodeParameters supplies the dialog settings.
 */
package com.bratavan.nodes.klaviyo.operation.deleteform;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class DeleteFormNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The keywords let node
	 * search match either the operation ID or the HTTP route.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Delete Form")
		.icon("../../node.png")
		.shortDescription("Delete Form")
		.fullDescription("""
			\t\t\t<p>Delete a given form.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
			<p><b>Scopes:</b>
			<tt>forms:write</tt></p>
			<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/delete_form.json\">OpenAPI Spec</a></p>
			""")
		.sinceVersion(5, 9, 0)
		.ports(p -> p
			.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
			.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
			.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
		.model(m -> m
			.parametersClass(DeleteFormNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel::execute))
		.nodeType(NodeFactory.NodeType.Other)
		.keywords(new String[] { "delete_form", "DELETE /api/forms/{id}" });

	/**
	 * Hands the shared NODE description to the superclass, which does the rest.
	 */
	public DeleteFormNodeFactory() {
		super(NODE);
	}
}
