package com.bratavan.nodes.klaviyo.operation.getaccount;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Factory implementation for creating the "Get Account" node.
 *
 * <p>This class serves as the entry point for KNIME’s node factory system.
 * KNIME instantiates this class when it registers the node.</p>
 *
 * <p>The node configuration (ports, dialog settings and other node
 * characteristics) is defined in the static {@link #NODE} descriptor,
 * which is handed to {@link DefaultNodeFactory}.</p>
 *
 * @see NodeFactory
 * @see DefaultNodeFactory
 */
public final class GetAccountNodeFactory extends DefaultNodeFactory {

	/**
	 * Static instance of the node descriptor. The node configuration is defined
	 * in this static final field.
	 */
	private static final DefaultNode NODE = DefaultNode
			.create()

			.name("Get Account")
			.icon("../../node.png")
			.shortDescription("Get Account")
			.fullDescription(
					"""
							\t\t\t<p>Retrieve a single account object by its account ID. You can only request the account by which the private API key was generated.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt></p>
							<p><b>Scopes:</b>
							<tt>accounts:read</tt></p>
							<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_account.json">OpenAPI Spec</a></p>
							"""
			)
			.sinceVersion(5, 9, 0)

			.ports(ports -> ports
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE)
			)
			.model(model -> model
					.parametersClass(GetAccountNodeParameters.class)

					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute)
			)
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("get_account", "GET /api/accounts/{id}");

	/**
	 * Constructor for the factory.
	 *
	 * <p>Passes the node definition to the superclass
	 * {@link DefaultNodeFactory}.</p>
	 */
	public GetAccountNodeFactory() {
		// NODE is built once when the class loads, so every factory instance hands the same
		// descriptor to the superclass. The port order (config in; result table and config out) is
		// what workflows connect to. Configure and execute delegate to HttpRequestNodeModel, with
		// GetAccountNodeParameters as the settings. The keyword "get_account" is the same
		// operation id the parameters class uses to look up extension mappers.
		super(NODE);
	}

}
