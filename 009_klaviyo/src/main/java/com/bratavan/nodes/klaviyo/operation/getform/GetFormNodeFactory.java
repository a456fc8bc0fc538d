/*
 * Registers the node that reads a single form by its ID. One static DefaultNode description wires
 * a configuration input, a result table and a pass-through configuration output, and hands
 * configure and execute to the static methods of HttpRequestNodeModel. What gets sent comes from
 * GetFormNodeParameters, named here as the parameters class.
 */
package com.bratavan.nodes.klaviyo.operation.getform;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Get Form node factory.
 * 
 * Get Form node.
 * @since 5.9
 */
public final class GetFormNodeFactory extends DefaultNodeFactory {
	/**
	 * Built once when the class loads and shared by every factory instance. The keywords are the
	 * operation id and the HTTP route; the parameters class uses the same get_form id to look up
	 * extension mappers.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Get Form")
		.icon("../../node.png")
		.shortDescription("Get Form")
		.fullDescription("""
			\t\t\t<p>Get the form with the given ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
			<p><b>Scopes:</b>
			<tt>forms:read</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_form.json">OpenAPI Spec</a></p>
			""")
		.sinceVersion(5, 9, 0)
		.ports(portsConfig -> portsConfig
			.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
			.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
			.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
		.model(model -> model
			.parametersClass(GetFormNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel::execute))
		.nodeType(NodeFactory.NodeType.Other)
		.keywords("get_form", "GET /api/forms/{id}");

	/** Get Form node constructor. */
	public GetFormNodeFactory() {
		// Passes the shared description unchanged, so the factory adds no state of its own.
		super(NODE);
	}
}
