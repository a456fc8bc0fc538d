/*
 * Declares the Create Chat Completion node. One static DefaultNode description, built when the
 * class loads, is passed to the framework factory by the constructor. The node takes a
 * configuration port. Its execute function from HttpRequestNodeModel.buildExecute sends a POST to
 * /chat/completions, using the settings in CreateChatCompletionNodeParameters. It outputs a result
 * table shaped by the chosen result format and a configuration port described as a passthrough for
 * chaining.
 */
package com.bratavan.nodes.openai.v1.operation.createchatcompletion;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public class CreateChatCompletionNodeFactory extends DefaultNodeFactory {

	/**
	 * The full description is HTML text shown to users. Besides the texts, this node differs from
	 * Create Batch in its path, its parameters class and its keywords. configure and execute come
	 * from the same shared model.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Create Chat Completion")
			.icon("../../node.png")
			.shortDescription("Create chat completion")
			.fullDescription("""
								<p><b>Starting a new project?</b> We recommend trying <a href="https://platform.openai.com/docs/api-reference/responses">Responses</a>
					to take advantage of the latest OpenAI platform features. Compare
					<a href="https://platform.openai.com/docs/guides/responses-vs-chat-completions?api-mode=responses">Chat Completions with Responses</a>.</p>
					<hr />
					<p>Creates a model response for the given chat conversation. Learn more in the
					<a href="https://platform.openai.com/docs/guides/text-generation">text generation</a>, <a href="https://platform.openai.com/docs/guides/vision">vision</a>,
					and <a href="https://platform.openai.com/docs/guides/audio">audio</a> guides.</p>
					<p>Parameter support can differ depending on the model used to generate the
					response, particularly for newer reasoning models. Parameters that are only
					supported for reasoning models are noted below. For the current state of
					unsupported parameters in reasoning models,
					<a href="https://platform.openai.com/docs/guides/reasoning">refer to the reasoning guide</a>.</p>
					""")
			.ports(
					nodeCreationConfiguration -> nodeCreationConfiguration
							.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
							.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
							.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
			)
			.model(
					modelConfiguration -> modelConfiguration
							.parametersClass(CreateChatCompletionNodeParameters.class)
							.configure(HttpRequestNodeModel::configure)
							.execute(HttpRequestNodeModel.buildExecute("POST", "/chat/completions"))
			)
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("createChatCompletion", "POST /chat/completions");

	/**
	 * Passes the shared static description, so every instance describes the same node.
	 */
	public CreateChatCompletionNodeFactory() {
		super(NODE);
	}

}
