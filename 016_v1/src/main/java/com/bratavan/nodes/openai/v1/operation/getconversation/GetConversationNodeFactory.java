/*
 * Defines a node that retrieves one conversation by id with a GET request. The node definition is
 * built once in a static field and passed to the base class by the constructor.
 * HttpRequestNodeModel configures and executes it, using GetConversationNodeParameters for the id
 * and the result mapping.
 */
package com.bratavan.nodes.openai.v1.operation.getconversation;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class GetConversationNodeFactory extends DefaultNodeFactory {
	/**
	 * The {conversation_id} placeholder in the execute path shares its name with the path
	 * parameter the parameters class returns, so a rename must change both.
	 */
	private static final DefaultNode NODE = DefaultNode.create()//
		.name("Get Conversation")//
		.icon("../../node.png")//
		.shortDescription("Retrieve a conversation")//
		.fullDescription("""
			Get a conversation with the given ID.
			""")//
		.ports(ports -> ports //
			.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
			.addOutputTable("Result",
				"Result of the request depending on the selected <b>Result Format</b>.") //
			.addOutputPort("Configuration Output",
				"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
				ConfigPortObject.TYPE))//
		.model(model -> model //
			.parametersClass(GetConversationNodeParameters.class) //
			.configure(HttpRequestNodeModel::configure) //
			.execute(HttpRequestNodeModel.buildExecute("GET", "/conversations/{conversation_id}"))//
		).nodeType(NodeType.Other)//
		.keywords("getConversation", "GET /conversations/{conversation_id}");

	public GetConversationNodeFactory() {
		super(NODE);
	}
}
