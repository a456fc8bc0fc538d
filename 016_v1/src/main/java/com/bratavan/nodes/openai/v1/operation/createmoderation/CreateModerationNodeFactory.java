/*
 * Declares the Create Moderation node through one static DefaultNode description that is handed to
 * DefaultNodeFactory. The node has a configuration input, a result table output and a second
 * output declared as a configuration passthrough. Its settings class is
 * CreateModerationNodeParameters. The configure step goes to HttpRequestNodeModel.configure, and
 * execution goes to the executor that HttpRequestNodeModel.buildExecute builds from POST and
 * /moderations.
 */
package com.bratavan.nodes.openai.v1.operation.createmoderation;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <code>NodeFactory</code> for the "CreateModerationNode" Node.
 * Create moderation
 *
 *
 */
public class CreateModerationNodeFactory extends DefaultNodeFactory {

	/**
	 * The node description.
	 */
	private static final DefaultNode NODE =
			DefaultNode.create()
					.name("Create Moderation")
					.icon("../../node.png")
					.shortDescription("Create moderation")
					.fullDescription("""
							\t\t\tClassifies if text and/or image inputs are potentially harmful. Learn
							more in the <a href="https://platform.openai.com/docs/guides/moderation">moderation guide</a>.
							""")
					.ports(p -> p
							.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
							.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
							.addOutputPort("Configuration Output",
									"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
									ConfigPortObject.TYPE)
					)
					.model(m -> m
							.parametersClass(CreateModerationNodeParameters.class)
							.configure(HttpRequestNodeModel::configure)
							.execute(HttpRequestNodeModel.buildExecute("POST", "/moderations"))
					)
					.nodeType(NodeFactory.NodeType.Other)
					.keywords("createModeration", "POST /moderations");

	/**
	 * Creates a new instance of the <code>NodeFactory</code> for the <b>Create Moderation</b> node.
	 */
	public CreateModerationNodeFactory() {
		// Every instance passes the same description, which is built once when the class loads.
		super(NODE);
	}
}
