/*
 * Declares the KNIME node that sends a DELETE request to /organization/admin_api_keys/{key_id}. It
 * has the same ports as the other operation nodes: a configuration input, a result table and a
 * configuration passthrough output. It reads its settings from AdminApiKeysDeleteNodeParameters
 * and hands configure and execute to HttpRequestNodeModel.
 */
package com.bratavan.nodes.openai.v1.operation.adminapikeysdelete;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the Admin Api Keys Delete node.
 */
public class AdminApiKeysDeleteNodeFactory extends DefaultNodeFactory {
	/**
	 * Created once when the class loads and shared by all instances. The {key_id} placeholder in
	 * the path passed to buildExecute has the same name as the path parameter that
	 * AdminApiKeysDeleteNodeParameters.getPathParams returns, so renaming one requires renaming
	 * the other.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Admin Api Keys Delete")
			.icon("../../node.png")
			.shortDescription("Delete admin API key")
			.fullDescription("Delete an organization admin API key\n")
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
					.parametersClass(AdminApiKeysDeleteNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel.buildExecute("DELETE", "/organization/admin_api_keys/{key_id}"))
			)
			.nodeType(NodeFactory.NodeType.Other)
			.keywords(new String[]{"admin-api-keys-delete", "DELETE /organization/admin_api_keys/{key_id}"});

	/**
	 * Passes the shared static definition to the superclass, so every instance describes the same
	 * node.
	 */
	public AdminApiKeysDeleteNodeFactory() {
		super(NODE);
	}
}
