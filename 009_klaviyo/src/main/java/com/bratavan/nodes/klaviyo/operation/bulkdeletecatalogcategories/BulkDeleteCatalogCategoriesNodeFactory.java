/*
 * Registers a node that sends a POST request to create a catalog category bulk delete job. It does
 * this by building one static node definition and handing it to the default factory. The
 * definition wires a configuration input to a result table and a passthrough configuration output.
 * Configure and execute are delegated to the shared HTTP request model, which reads its settings
 * from the parameters class in this package.
 */
package com.bratavan.nodes.klaviyo.operation.bulkdeletecatalogcategories;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class BulkDeleteCatalogCategoriesNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class is initialized and shared by every factory instance; the keywords
     * repeat the operation id and the HTTP method and path so that a search for either one finds
     * the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Bulk Delete Catalog Categories")
        .icon("../../node.png")
        .shortDescription("Bulk Delete Catalog Categories")
        .fullDescription("""
            \t\t\t<p>Create a catalog category bulk delete job to delete a batch of catalog categories.</p>
            <p>Accepts up to 100 catalog categories per request. The maximum allowed payload size is 5MB.
            The maximum number of jobs in progress at one time is 500.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
            <p><b>Scopes:</b>
            <tt>catalogs:write</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/bulk_delete_catalog_categories.json">OpenAPI Spec</a></p>
            """)
        .sinceVersion(5, 9, 0)
        .ports(
            builder -> builder
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output",
                               "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                               ConfigPortObject.TYPE)
        )
        .model(
            builder -> builder
                .parametersClass(BulkDeleteCatalogCategoriesNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute)
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords(new String[]{
            "bulk_delete_catalog_categories",
            "POST /api/catalog-category-bulk-delete-jobs"
        });

    /**
     * The no-argument constructor lets the platform create the factory, which only passes on the
     * shared definition.
     */
    public BulkDeleteCatalogCategoriesNodeFactory() {
        super(NODE);
    }
}
