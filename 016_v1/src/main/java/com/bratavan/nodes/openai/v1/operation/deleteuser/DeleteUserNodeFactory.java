/*
 * Registers a KNIME node that sends DELETE /organization/users/{user_id}, reading configuration
 * from the input port and passing it unchanged to the configuration output. The static DefaultNode
 * connects DeleteUserNodeParameters to HttpRequestNodeModel, and that model's configure and
 * execute methods do the work. The factory itself only hands this shared definition to its
 * superclass.
 */
package com.bratavan.nodes.openai.v1.operation.deleteuser;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public class DeleteUserNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The {user_id}
	 * placeholder in the execute path must match the path parameter name that
	 * DeleteUserNodeParameters returns.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Delete User")
		.icon("../../node.png")
		.shortDescription("Delete user")
		.fullDescription("Deletes a user from the organization.\n")
		.ports(p -> p
			.addInputPort(
					"Configuration Input",
					"Configuration data.",
					ConfigPortObject.TYPE
			)
			.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
			.addOutputPort(
					"Configuration Output",
					"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
					ConfigPortObject.TYPE
			))
		.model(m -> m
			.parametersClass(DeleteUserNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel.buildExecute("DELETE", "/organization/users/{user_id}")))
		.nodeType(NodeFactory.NodeType.Other)
		.keywords(new String[] {"delete-user", "DELETE /organization/users/{user_id}"});

	public DeleteUserNodeFactory() {
		super(NODE);
	}
}
