/*
 * Declares the KNIME node that sends a POST request to /organization/admin_api_keys. The static
 * definition wires one configuration input, a result table and a configuration output, takes its
 * settings from AdminApiKeysCreateNodeParameters, and hands the configure and execute steps to
 * HttpRequestNodeModel.
 */
package com.bratavan.nodes.openai.v1.operation.adminapikeyscreate;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the Admin Api Keys Create node.
 */
public class AdminApiKeysCreateNodeFactory extends DefaultNodeFactory {
	/**
	 * Built once when the class loads and shared by every factory instance. The execute handler is
	 * produced by HttpRequestNodeModel.buildExecute from the HTTP method and path, so moving the
	 * node to another endpoint means changing that call and the matching keyword together.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Admin Api Keys Create")
			.icon("../../node.png")
			.shortDescription("Create admin API key")
			.fullDescription("Create an organization admin API key\n")
			.ports(ports -> ports
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort(
							"Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE
					)
			)
			.model(model -> model
					.parametersClass(AdminApiKeysCreateNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel.buildExecute("POST", "/organization/admin_api_keys"))
			)
			.nodeType(NodeFactory.NodeType.Other)
			.keywords(new String[]{"admin-api-keys-create", "POST /organization/admin_api_keys"});

	/**
	 * Passes the shared static definition to the superclass, so every instance describes the same
	 * node.
	 */
	public AdminApiKeysCreateNodeFactory() {
		super(NODE);
	}
}
