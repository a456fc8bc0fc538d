/*
 * Declares one workflow node that sends a GET request to the catalog category bulk delete jobs
 * endpoint. The node definition is built once as a static constant and handed to the framework
 * factory. The node's ports, descriptions, parameters class and keywords are set there. Configure
 * and execute are delegated to the shared HttpRequestNodeModel handlers, which get the request
 * details from GetBulkDeleteCategoriesJobsNodeParameters. The configuration port is passed through
 * unchanged so that nodes can be chained.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkdeletecategoriesjobs;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetBulkDeleteCategoriesJobsNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once at class load and shared by every factory instance; the output port reuses the
	 * input's ConfigPortObject type so the configuration can flow on to the next node.
	 */
	private static final DefaultNode NODE = DefaultNode.create().name("Get Bulk Delete Categories Jobs")
			.icon("../../node.png").shortDescription("Get Bulk Delete Categories Jobs")
			.fullDescription("\t\t\t<p>Get all catalog category bulk delete jobs.</p>\n"
					+ "<p>Returns a maximum of 100 jobs per request.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>\n"
					+ "<p><b>Scopes:</b>\n" + "<tt>catalogs:read</tt></p>\n"
					+ "<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_delete_categories_jobs.json\">OpenAPI Spec</a></p>\n")
			.sinceVersion(5, 9, 0)
			.ports(ports -> ports
					.addInputPort("Configuration Input", "Configuration data.",
							ConfigPortObject.TYPE)
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE))
			.model(model -> model.parametersClass(GetBulkDeleteCategoriesJobsNodeParameters.class)
					.configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other).keywords("get_bulk_delete_categories_jobs",
					"GET /api/catalog-category-bulk-delete-jobs");

	public GetBulkDeleteCategoriesJobsNodeFactory() {
		// The only constructor hands the prebuilt static definition to DefaultNodeFactory.
		super(NODE);
	}

}
