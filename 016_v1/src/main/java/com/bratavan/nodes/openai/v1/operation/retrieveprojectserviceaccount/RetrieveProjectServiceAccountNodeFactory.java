/*
 * Declares a KNIME node that sends a GET request for one service account within a project, reading
 * configuration from its input port and passing it on unchanged through a second output. The
 * placeholders project_id and service_account_id in the path template match the path parameter
 * names that the parameters class returns.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveprojectserviceaccount;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class RetrieveProjectServiceAccountNodeFactory extends DefaultNodeFactory {
	
	/**
	 * Built once when the class loads and shared by every factory instance. The order of the add
	 * calls sets the port order: the configuration input, then the result table, then the
	 * passthrough output.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
		.name("Retrieve Project Service Account") //
		.icon("../../node.png") //
		.shortDescription("Retrieve project service account") //
		.fullDescription("Retrieves a service account in the project.\n") //
		.ports(p -> p //
			.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
			.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
			.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE) //
		) //
		.model(m -> m //
			.parametersClass(RetrieveProjectServiceAccountNodeParameters.class) //
			.configure(HttpRequestNodeModel::configure) //
			.execute(HttpRequestNodeModel.buildExecute("GET", "/organization/projects/{project_id}/service_accounts/{service_account_id}")) //
		) //
		.nodeType(NodeFactory.NodeType.Other) //
		.keywords("retrieve-project-service-account", "GET /organization/projects/{project_id}/service_accounts/{service_account_id}");

	public RetrieveProjectServiceAccountNodeFactory() {
		super(NODE);
	}
	
}
