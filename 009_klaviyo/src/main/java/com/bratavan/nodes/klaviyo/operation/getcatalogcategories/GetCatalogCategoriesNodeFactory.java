/*
 * Declares the node that lists the catalog categories of an account with GET
 * /api/catalog-categories. NODE sets a configuration input, a result table and a configuration
 * output that repeats the input, so nodes can be chained one after another. It routes configure
 * and execute to the static methods of HttpRequestNodeModel and takes its settings from
 * GetCatalogCategoriesNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getcatalogcategories;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetCatalogCategoriesNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by all instances. The keywords match the
	 * operation name and the HTTP method and path.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Get Catalog Categories") //
			.icon("../../node.png") //
			.shortDescription("Get Catalog Categories") //
			.fullDescription("""
					\t\t\t<p>Get all catalog categories in an account.</p>
					<p>Catalog categories can be sorted by the following fields, in ascending and descending order:
					<tt>created</tt></p>
					<p>Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog type is <tt>$default</tt>.</p>
					<p>Returns a maximum of 100 categories per request.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
					<p><b>Scopes:</b>
					<tt>catalogs:read</tt></p>
					<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_catalog_categories.json">OpenAPI Spec</a></p>
					""") //
			.sinceVersion(5, 9, 0) //
			.ports(p -> p //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result",
							"Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE) //
			).model(m -> m //
					.parametersClass(GetCatalogCategoriesNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute)) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords("get_catalog_categories", "GET /api/catalog-categories") //
	;

	/**
	 * Hands the shared NODE to DefaultNodeFactory.
	 */
	public GetCatalogCategoriesNodeFactory() {
		super(NODE);
	}

}
