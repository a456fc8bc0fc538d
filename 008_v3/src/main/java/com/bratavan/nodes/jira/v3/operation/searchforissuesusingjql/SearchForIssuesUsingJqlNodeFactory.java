/*
 * Declares a KNIME node that sends a JQL issue-search request as a GET, built declaratively with
 * the DefaultNode builder. The node takes configuration data on its single input port. It emits a
 * result table and passes that configuration through to a second output so nodes can be chained.
 * The request settings come from SearchForIssuesUsingJqlNodeParameters, while configure and
 * execute are delegated to the shared HttpRequestNodeModel.
 */
package com.bratavan.nodes.jira.v3.operation.searchforissuesusingjql;

import com.bratavan.nodes.jira.v3.HttpRequestNodeModel;
import com.bratavan.nodes.jira.v3.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class SearchForIssuesUsingJqlNodeFactory extends DefaultNodeFactory {

	/**
	 * The definition is built once, when the class loads, and every factory instance reuses it.
	 * The port order is fixed as configuration in, result table, then configuration out.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Search for Issues Using JQL")
			.icon("../../node.png")
			.shortDescription("Currently being removed. Search for issues using JQL (GET)")
			.fullDescription("""
\t\t\t<p>Endpoint is currently being removed. <a href="https://developer.atlassian.com/changelog/#CHANGE-2046">More details</a></p>
<p>Searches for issues using <a href="https://confluence.atlassian.com/x/egORLQ">JQL</a>.</p>
<p>If the JQL query expression is too large to be encoded as a query parameter, use the <a href="#api-rest-api-3-search-post">POST</a> version of this resource.</p>
<p>This operation can be accessed anonymously.</p>
<p><b><a href="#permissions">Permissions</a> required:</b> Issues are included in the response where the user has:</p>
<ul>
<li><i>Browse projects</i> <a href="https://confluence.atlassian.com/x/yodKLg">project permission</a> for the project containing the issue.</li>
<li>If <a href="https://confluence.atlassian.com/x/J4lKLg">issue-level security</a> is configured, issue-level security permission to view the issue.</li>
</ul>
""")
			.sinceVersion(5, 9, 0)
			.ports(p -> p
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE))
			.model(m -> m
					.parametersClass(SearchForIssuesUsingJqlNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("searchForIssuesUsingJql", "GET /rest/api/3/search");

	/**
	 * A public no-argument constructor hands the shared static definition to DefaultNodeFactory,
	 * which builds the node from it.
	 */
	public SearchForIssuesUsingJqlNodeFactory() {
		super(NODE);
	}
}
