/*
 * Registers a KNIME node that sends a GET request for a category bulk create job by its ID. It has
 * one configuration input, a result table and a configuration passthrough output. Name,
 * description, ports and keywords are declared once in a static DefaultNode. The model hands
 * configure and execute to shared HttpRequestNodeModel methods, and the parameters class supplies
 * the request details.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatecategoriesjob;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Get Bulk Create Categories Job" node.
 */
public final class GetBulkCreateCategoriesJobNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The parameters class
	 * named here is what the shared configure and execute steps read to build the request. The
	 * keywords hold both the operation id and the method with its path template.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Get Bulk Create Categories Job") //
			.icon("../../node.png") //
			.shortDescription("Get Bulk Create Categories Job") //
			.fullDescription("\t\t\t<p>Get a catalog category bulk create job with the given job ID.</p>\n<p>An <tt>include</tt> parameter can be provided to get the following related resource data: <tt>categories</tt>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>\n<p><b>Scopes:</b>\n<tt>catalogs:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_create_categories_job.json\">OpenAPI Spec</a></p>\n") //
			.sinceVersion(5, 9, 0) //
			.ports(p -> p //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE) //
			) //
			.model(m -> m // create the node model
					.parametersClass(GetBulkCreateCategoriesJobNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute) //
			) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords("get_bulk_create_categories_job", "GET /api/catalog-category-bulk-create-jobs/{job_id}");

	/**
	 * Public no-argument constructor so the platform can create the factory; it only passes the
	 * shared NODE definition to DefaultNodeFactory.
	 */
	public GetBulkCreateCategoriesJobNodeFactory() {
		super(NODE);
	}
}
