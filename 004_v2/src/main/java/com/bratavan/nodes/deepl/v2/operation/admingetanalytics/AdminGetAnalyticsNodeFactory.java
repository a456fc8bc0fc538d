/*
 * Registers the node that fetches organization usage statistics. One static node definition
 * connects a configuration input, a result table and a configuration passthrough output to the
 * shared HTTP request model. The model's configure and execute steps read their settings from the
 * parameters class named here.
 */
package com.bratavan.nodes.deepl.v2.operation.admingetanalytics;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings({ "restriction" })
public final class AdminGetAnalyticsNodeFactory extends DefaultNodeFactory {

	// Built once when the class loads and reused by every factory instance. The keywords hold the
	// operation id and the method with its path, so a search on either one finds the node.
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Admin Get Analytics")
		.icon("../../node.png")
		.shortDescription("Get usage statistics as an admin")
		.fullDescription("\t\t\tRetrieve usage statistics for the organization within a specified date range.\nOptionally group the results by API key or by API key and day.\n")
		.sinceVersion(5, 9, 0)
		.ports(ports -> ports
			.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
			.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
			.addOutputPort("Configuration Output",
				"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
				ConfigPortObject.TYPE))
		.model(model -> model
			.parametersClass(AdminGetAnalyticsNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel::execute))
		.nodeType(NodeFactory.NodeType.Other)
		.keywords(new String[]{"adminGetAnalytics", "GET /v2/admin/analytics"});

	public AdminGetAnalyticsNodeFactory() {
		super(NODE);
	}
}
