/*
 * Registers a KNIME node that sends a DELETE request to remove item relationships from one catalog
 * category. A single static definition is built once. It wires the configuration input through to
 * an identical configuration output and adds a result table. Configure and execute go to the
 * shared HttpRequestNodeModel, and the settings come from
 * RemoveItemsFromCatalogCategoryNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.removeitemsfromcatalogcategory;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class RemoveItemsFromCatalogCategoryNodeFactory extends DefaultNodeFactory {

    /**
     * Created once when the class loads and shared by every factory instance. The keywords hold
     * the operation identifier and the method with its path, so a search for either form finds the
     * node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Remove Items From Catalog Category")
        .icon("../../node.png")
        .shortDescription("Remove Items from Catalog Category")
        .fullDescription(
            """
            \t\t\t<p>Delete item relationships for the given category ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
            <p><b>Scopes:</b>
            <tt>catalogs:write</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/remove_items_from_catalog_category.json">OpenAPI Spec</a></p>
            """)
        .sinceVersion(5, 9, 0)
        .ports(p -> p
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", """
                Configuration data (this is the same as the input port; it is provided \
                as passthrough for sequentially chaining nodes to declutter your workflow connections).""",
                ConfigPortObject.TYPE))
        .model(m -> m
            .parametersClass(RemoveItemsFromCatalogCategoryNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("remove_items_from_catalog_category",
            "DELETE /api/catalog-categories/{id}/relationships/items");

    /**
     * Passes the shared static definition to DefaultNodeFactory. The constructor adds no state of
     * its own.
     */
    public RemoveItemsFromCatalogCategoryNodeFactory() {
        super(NODE);
    }
}
