/*
 * Registers the node that reads the form a given form version belongs to. One static DefaultNode
 * description declares a configuration input, a result table and a configuration output that
 * passes the input through for chaining. Configure and execute are both delegated to
 * HttpRequestNodeModel's static methods. The request details come from
 * GetFormForFormVersionNodeParameters, which is named here as the parameters class.
 */
package com.bratavan.nodes.klaviyo.operation.getformforformversion;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Get Form for Form Version node factory.
 * 
 * Get Form for Form Version node.
 * @since 5.9
 */
public final class GetFormForFormVersionNodeFactory extends DefaultNodeFactory {
	/**
	 * Created once at class load and reused by every factory instance. The keywords hold the
	 * operation id get_form_for_form_version, which the parameters class also uses to find
	 * extension mappers, plus the HTTP route.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Get Form for Form Version")
		.icon("../../node.png")
		.shortDescription("Get Form for Form Version")
		.fullDescription("""
			\t\t\t<p>Get the form associated with the given form version.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
			<p><b>Scopes:</b>
			<tt>forms:read</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_form_for_form_version.json">OpenAPI Spec</a></p>
			""")
		.sinceVersion(5, 9, 0)
		.ports(portsConfig -> portsConfig
			.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
			.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
			.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
		.model(model -> model
			.parametersClass(GetFormForFormVersionNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel::execute))
		.nodeType(NodeFactory.NodeType.Other)
		.keywords("get_form_for_form_version", "GET /api/form-versions/{id}/form");

	/** Get Form for Form Version node constructor. */
	public GetFormForFormVersionNodeFactory() {
		// Hands over the shared description, so instances differ in nothing.
		super(NODE);
	}
}
