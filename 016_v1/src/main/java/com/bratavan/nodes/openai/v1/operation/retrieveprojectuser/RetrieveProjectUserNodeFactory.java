/*
 * Declares a KNIME node that sends a GET request for one user within a project, reading
 * configuration from its input port and passing it on unchanged so nodes can be chained. The
 * placeholders project_id and user_id in the path template match the path parameter names returned
 * by the parameters class.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveprojectuser;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class RetrieveProjectUserNodeFactory extends DefaultNodeFactory {
	
	/**
	 * Created once at class load and shared by all factory instances; the constructor only hands
	 * it to the superclass.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
		.name("Retrieve Project User") //
		.icon("../../node.png") //
		.shortDescription("Retrieve project user") //
		.fullDescription("Retrieves a user in the project.\n") //
		.ports(p -> p //
			.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
			.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
			.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE) //
		) //
		.model(m -> m //
			.parametersClass(RetrieveProjectUserNodeParameters.class) //
			.configure(HttpRequestNodeModel::configure) //
			.execute(HttpRequestNodeModel.buildExecute("GET", "/organization/projects/{project_id}/users/{user_id}")) //
		) //
		.nodeType(NodeFactory.NodeType.Other) //
		.keywords("retrieve-project-user", "GET /organization/projects/{project_id}/users/{user_id}");

	public RetrieveProjectUserNodeFactory() {
		super(NODE);
	}
	
}
