/*
 * Builds the settings dialog for looking up one catalog category and turns those settings into a
 * description of an HTTP request. The user enters a required category id, an optional list of
 * field names, an API revision and a result format. validate rejects missing required values.
 * getRequestParams builds a GET on the catalog-categories path with the id as a path parameter,
 * each chosen field as a query parameter and the revision as a header. The result format picks one
 * entry from a static list of response mappers that is filled and sorted by priority when the
 * class loads, and the first entry after sorting is the default.
 */
package com.bratavan.nodes.klaviyo.operation.getcatalogcategory;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetCatalogCategoryNodeFactory extends DefaultNodeFactory {

    /**
     * The node is built once when the class loads and is shared by every factory instance. The
     * keywords let users find it by its operation id or by its HTTP method and path. The
     * configuration output has the same port type as the input, so several of these nodes can be
     * chained in a row.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Catalog Category")
		.icon("../../node.png")
        .shortDescription("Get Catalog Category")
        .fullDescription("""
			<p>Get a catalog category with the given category ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
<p><b>Scopes:</b>
<tt>catalogs:read</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_catalog_category.json">OpenAPI Spec</a></p>
"""
        ).sinceVersion(5, 9, 0)
        .ports(ports -> ports
			.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>." )
			.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
		).model(model -> model
            .parametersClass(GetCatalogCategoryNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("get_catalog_category", "GET /api/catalog-categories/{id}");

    /**
     * Calls the parent's constructor, passing the static configured node.
     */
    public GetCatalogCategoryNodeFactory() {
        // The parent receives the node that is already built, so creating a factory does no
        // further setup.
        super(NODE);
    }

}
