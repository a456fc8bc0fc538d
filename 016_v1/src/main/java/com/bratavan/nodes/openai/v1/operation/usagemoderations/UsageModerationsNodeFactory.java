/*
 * Registers the node that requests organization moderations usage with GET on
 * /organization/usage/moderations. One static DefaultNode, built once, holds the node's name,
 * icon, ports and search keywords. It ties the model to UsageModerationsNodeParameters for
 * settings, to HttpRequestNodeModel::configure, and to an executor built from the HTTP method and
 * the path. The constructor passes that shared description to DefaultNodeFactory.
 */
package com.bratavan.nodes.openai.v1.operation.usagemoderations;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class UsageModerationsNodeFactory extends DefaultNodeFactory {

	private static final DefaultNode NODE = //
			DefaultNode.create() //
					.name("Usage Moderations") //
					.icon("../../node.png") //
					.shortDescription("Moderations") //
					.fullDescription(
							"""
							Get moderations usage details for the organization.
							""" //
					) //
					.ports(ports -> {
						// The input and output configuration ports use the same
						// ConfigPortObject.TYPE, so nodes of this family can be chained in
						// sequence.
						ports.addInputPort( //
								"Configuration Input", //
								"Configuration data.", //
								ConfigPortObject.TYPE);
						ports.addOutputTable( //
								"Result", //
								"Result of the request depending on the selected <b>Result Format</b>." //
						);
						ports.addOutputPort( //
								"Configuration Output", //
								"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
								ConfigPortObject.TYPE);
						} //
					) //
					.model(model -> model //
							.parametersClass(UsageModerationsNodeParameters.class) //
							.configure(HttpRequestNodeModel::configure) //
							.execute(HttpRequestNodeModel.buildExecute("GET", "/organization/usage/moderations"))) //
					.nodeType(NodeFactory.NodeType.Other) //
					.keywords("usage-moderations", "GET /organization/usage/moderations");

	public UsageModerationsNodeFactory() {
		super(NODE);
	}

}
