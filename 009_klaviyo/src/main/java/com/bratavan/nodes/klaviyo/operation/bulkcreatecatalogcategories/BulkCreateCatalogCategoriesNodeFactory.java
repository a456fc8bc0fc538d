/*
 * Describes a KNIME node that sends a catalog category bulk create request, with one configuration
 * input port, a result table and a configuration passthrough output. The node has no logic of its
 * own: configure and execute go to the shared static methods of HttpRequestNodeModel. Those
 * methods read their settings from BulkCreateCatalogCategoriesNodeParameters, which builds the
 * request and picks the response mapper. The keywords hold the operation id and the HTTP method
 * and path, so the node can be found by either.
 */
package com.bratavan.nodes.klaviyo.operation.bulkcreatecatalogcategories;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of this {@link DefaultNode}.
 *
 */
public final class BulkCreateCatalogCategoriesNodeFactory
		extends DefaultNodeFactory {

	/**
	 * The node instance to be instantiated.
	 */
	private static final DefaultNode NODE =
			
			DefaultNode.create()
			.name("Bulk Create Catalog Categories")
			.icon("../../node.png")
			.shortDescription("Bulk Create Catalog Categories")
			
			.fullDescription(
					"""
			\t\t\t<p>Create a catalog category bulk create job to create a batch of catalog categories.</p>
			<p>Accepts up to 100 catalog categories per request. The maximum allowed payload size is 5MB.
			The maximum number of jobs in progress at one time is 500.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
			<p><b>Scopes:</b>
			<tt>catalogs:write</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/bulk_create_catalog_categories.json">OpenAPI Spec</a></p>
			""")
			
			.sinceVersion(5, 9, 0)

			.ports(ports -> ports
					
					.addInputPort("Configuration Input",
								"Configuration data.",
								ConfigPortObject.TYPE)
					
					.addOutputTable("Result", """
						Result of the request depending on the selected <b>Result Format</b>.""")
					
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE))

			.model(model -> model
					.parametersClass(BulkCreateCatalogCategoriesNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			
			.keywords("bulk_create_catalog_categories", "POST /api/catalog-category-bulk-create-jobs");

	/**
	 * Instantiate the node.
	 */
	public BulkCreateCatalogCategoriesNodeFactory() {
		// Hands the single static NODE description to DefaultNodeFactory, so every factory
		// instance shares the same ports, parameters class and model callbacks.
		super(NODE);
	}

}
