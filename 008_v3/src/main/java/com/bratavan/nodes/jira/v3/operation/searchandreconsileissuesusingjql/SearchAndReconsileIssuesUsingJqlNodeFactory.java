/*
 * Declares a KNIME node that issues a GET request to the /rest/api/3/search/jql issue search
 * endpoint. The node's settings come from SearchAndReconsileIssuesUsingJqlNodeParameters, and its
 * configure and execute steps are delegated to HttpRequestNodeModel. It takes configuration data
 * on its one input port and emits a result table followed by a configuration output port.
 */
package com.bratavan.nodes.jira.v3.operation.searchandreconsileissuesusingjql;

import com.bratavan.nodes.jira.v3.HttpRequestNodeModel;
import com.bratavan.nodes.jira.v3.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Holds no logic of its own; a single static node descriptor defines it completely.
 */
public final class SearchAndReconsileIssuesUsingJqlNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads. Ports keep the order in which they are added: one
	 * configuration input, then the result table, then the configuration output. Because configure
	 * and execute are method references, changes to request handling belong in
	 * HttpRequestNodeModel, and this descriptor only supplies the parameters class, texts and
	 * keywords.
	 */
	private static final DefaultNode NODE = DefaultNode
			.create()
			.name("Search and Reconsile Issues Using JQL")
			.icon("../../node.png")
			.shortDescription("Search for issues using JQL enhanced search (GET)")
			.fullDescription("""
							\t\t\t<p>Searches for issues using <a href="https://confluence.atlassian.com/x/egORLQ">JQL</a>. Recent updates might not be immediately visible in the returned search results. If you need <a href="https://developer.atlassian.com/cloud/jira/platform/search-and-reconcile/">read-after-write</a> consistency, you can utilize the <tt>reconcileIssues</tt> parameter to ensure stronger consistency assurances. This operation can be accessed anonymously.</p>
							<p>If the JQL query expression is too large to be encoded as a query parameter, use the <a href="#api-rest-api-3-search-post">POST</a> version of this resource.</p>
							<p><b><a href="#permissions">Permissions</a> required:</b> Issues are included in the response where the user has:</p>
							<ul>
							<li><i>Browse projects</i> <a href="https://confluence.atlassian.com/x/yodKLg">project permission</a> for the project containing the issue.</li>
							<li>If <a href="https://confluence.atlassian.com/x/J4lKLg">issue-level security</a> is configured, issue-level security permission to view the issue.</li>
							</ul>
							""")
			.sinceVersion(5, 9, 0)
			.ports(ports -> ports
					.addInputPort(
							"Configuration Input",
							"Configuration data.",
							ConfigPortObject.TYPE)
					.addOutputTable(
							"Result",
							"Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort(
							"Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE))
			.model(model -> model
					.parametersClass(SearchAndReconsileIssuesUsingJqlNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords(
					"searchAndReconsileIssuesUsingJql",
					"GET /rest/api/3/search/jql");

	public SearchAndReconsileIssuesUsingJqlNodeFactory() {
		// Every instance passes the same shared static descriptor to DefaultNodeFactory.
		super(NODE);
	}
}
