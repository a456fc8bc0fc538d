/*
 * Declares the Create Project node through one static DefaultNode description that is passed to
 * DefaultNodeFactory. The node takes a configuration input and emits a result table plus a second
 * output declared as a configuration passthrough for chaining. Its settings class is
 * CreateProjectNodeParameters. The configure step is delegated to HttpRequestNodeModel.configure,
 * and execution runs through the executor that HttpRequestNodeModel.buildExecute builds from POST
 * and /organization/projects.
 */
package com.bratavan.nodes.openai.v1.operation.createproject;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <code>NodeFactory</code> for the "CreateProjectNode" Node.
 * Create project
 *
 *
 */
public class CreateProjectNodeFactory extends DefaultNodeFactory {

	/**
	 * The node description.
	 */
	private static final DefaultNode NODE =
			DefaultNode.create()
					.name("Create Project")
					.icon("../../node.png")
					.shortDescription("Create project")
					.fullDescription("""
							Create a new project in the organization. Projects can be created and archived, but cannot be deleted.
							""")
					.ports(p -> p
							.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
							.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
							.addOutputPort("Configuration Output",
									"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
									ConfigPortObject.TYPE)
					)
					.model(m -> m
							.parametersClass(CreateProjectNodeParameters.class)
							.configure(HttpRequestNodeModel::configure)
							.execute(HttpRequestNodeModel.buildExecute("POST", "/organization/projects"))
					)
					.nodeType(NodeFactory.NodeType.Other)
					.keywords("create-project", "POST /organization/projects");

	/**
	 * Creates a new instance of the <code>NodeFactory</code> for the <b>Create Project</b> node.
	 */
	public CreateProjectNodeFactory() {
		// All instances share this single description, which is built when the class loads.
		super(NODE);
	}
}
