/*
 * Describes a KNIME node that sends a GET request to
 * /organization/projects/{project_id}/rate_limits and returns the result as a table. The
 * description is built once as a static DefaultNode: a configuration port comes in, and a result
 * table plus a configuration port described as a passthrough go out. Configuring and executing are
 * handed to HttpRequestNodeModel, which receives the HTTP method and path template.
 * ListProjectRateLimitsNodeParameters supplies the path value, the query values and the response
 * mapping.
 */
package com.bratavan.nodes.openai.v1.operation.listprojectratelimits;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the node factory.
 */
public class ListProjectRateLimitsNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class is initialised and shared by every factory instance. The keywords
	 * repeat the operation id and the method with its path so that both can be found by search.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("List Project Rate Limits")
			.icon("../../node.png")
			.shortDescription("List project rate limits")
			.fullDescription("""
				Returns the rate limits per model for a project.
				""")
			.ports(ports -> ports
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
			)
			.model(model -> model
					.parametersClass(ListProjectRateLimitsNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel.buildExecute("GET", "/organization/projects/{project_id}/rate_limits"))
			)
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("list-project-rate-limits", "GET /organization/projects/{project_id}/rate_limits");

	/**
	 * Constructor for the node factory.
	 */
	public ListProjectRateLimitsNodeFactory() {
		// Hands the shared static description to DefaultNodeFactory, so the factory keeps no state
		// of its own.
		super(NODE);
	}
}
