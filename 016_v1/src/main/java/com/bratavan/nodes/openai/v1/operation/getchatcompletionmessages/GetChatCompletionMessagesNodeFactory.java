/*
 * Defines a node that fetches the messages of one stored chat completion with a GET request. Its
 * description, three ports and model are built once into a static DefaultNode, which the
 * constructor hands to the base class. HttpRequestNodeModel does configuration and execution, and
 * GetChatCompletionMessagesNodeParameters supplies the settings and the response mapping.
 */
package com.bratavan.nodes.openai.v1.operation.getchatcompletionmessages;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class GetChatCompletionMessagesNodeFactory extends DefaultNodeFactory {
	/**
	 * Built in the static initializer, so every factory instance shares one node definition. The
	 * {completion_id} placeholder in the execute path has the same name as the path parameter the
	 * parameters class returns, so a rename must change both.
	 */
	private static final DefaultNode NODE = DefaultNode.create()//
		.name("Get Chat Completion Messages")//
		.icon("../../node.png")//
		.shortDescription("Get chat messages")//
		.fullDescription("""
						Get the messages in a stored chat completion. Only Chat Completions that
			have been created with the <tt>store</tt> parameter set to <tt>true</tt> will be
			returned.
			""")//
		.ports(ports -> ports //
			.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
			.addOutputTable("Result",
				"Result of the request depending on the selected <b>Result Format</b>.") //
			.addOutputPort("Configuration Output",
				"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
				ConfigPortObject.TYPE))//
		.model(model -> model//
			.parametersClass(GetChatCompletionMessagesNodeParameters.class)//
			.configure(HttpRequestNodeModel::configure)//
			.execute(HttpRequestNodeModel.buildExecute("GET", "/chat/completions/{completion_id}/messages"))//
		).nodeType(NodeType.Other)//
		.keywords("getChatCompletionMessages", "GET /chat/completions/{completion_id}/messages");

	public GetChatCompletionMessagesNodeFactory() {
		super(NODE);
	}
}
