/*
 * Builds one static definition for a node that sends a GET request for the client IP allow list
 * and hands it to the DefaultNodeFactory base. The definition declares the ports, uses
 * GetClientIpAllowlistNodeParameters as the settings class and passes configure and execute to the
 * shared HttpRequestNodeModel, so this node adds no request logic of its own.
 */
package com.bratavan.nodes.klaviyo.operation.getclientipallowlist;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Factory for the "Get Client Ip Allowlist" node.
 */
@SuppressWarnings("restriction")
public final class GetClientIpAllowlistNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads, so every factory instance created through the constructor
	 * shares the same definition.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Get Client Ip Allowlist") //
			.icon("../../node.png") //
			.shortDescription("Get Client IP Allowlist") //
			.fullDescription("""
							<p>Return the current integration-egress IP allow list.</p>
				<p>This is a singleton resource addressed at the fixed id
				<tt>integration-egress</tt>: call <tt>GET /client/ip-allowlists/integration-egress</tt>
				(not <tt>GET /client/ip-allowlists</tt>). Any other id returns 404.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
				<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_client_ip_allowlist.json">OpenAPI Spec</a></p>
				""") //
			.sinceVersion(5, 9, 0) //
			.ports(ports -> { //
				// The output config port reuses the input's port type, so another node of this
				// kind can be wired straight after this one.
				ports //
						.addInputPort( //
								"Configuration Input", //
								"Configuration data.", //
								ConfigPortObject.TYPE //
						) //
						.addOutputTable( //
								"Result", //
								"Result of the request depending on the selected <b>Result Format</b>." //
						) //
						.addOutputPort( //
								"Configuration Output", //
								"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
								ConfigPortObject.TYPE //
						) //
				; //
			}) //
			.model(model -> model //
					.parametersClass(GetClientIpAllowlistNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute) //
			) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords("get_client_ip_allowlist", "GET /client/ip-allowlists/{id}") //
	;

	/**
	 * The only constructor; it passes the prebuilt definition to the base class unchanged.
	 */
	public GetClientIpAllowlistNodeFactory() {
		super(NODE);
	}

}
