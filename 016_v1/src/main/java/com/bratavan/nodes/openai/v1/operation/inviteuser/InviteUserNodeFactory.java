/*
 * Declares the Invite User node as one static DefaultNode description, which the no-argument
 * constructor passes to DefaultNodeFactory. The node takes a configuration port and emits a result
 * table and a configuration port. It reads its settings from InviteUserNodeParameters. Configure
 * and execute are delegated to HttpRequestNodeModel, and execute is built for a POST to
 * /organization/invites.
 */
package com.bratavan.nodes.openai.v1.operation.inviteuser;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class InviteUserNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The ports are declared
	 * in this order: one configuration input, the result table, then the configuration output.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Invite User") //
			.icon("../../node.png") //
			.shortDescription("Create invite") //
			.fullDescription(
					"Create an invite for a user to the organization. The invite must be accepted by the user before they have access to the organization.\n") //
			.ports(ports -> ports //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE)) //
			.model(model -> model //
					.parametersClass(InviteUserNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel.buildExecute("POST", "/organization/invites"))) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords("inviteUser", "POST /organization/invites") //
			;

	/**
	 * Every instance wraps the same static NODE, so an edit to the description above changes all
	 * of them.
	 */
	public InviteUserNodeFactory() {
		super(NODE);
	}

}
