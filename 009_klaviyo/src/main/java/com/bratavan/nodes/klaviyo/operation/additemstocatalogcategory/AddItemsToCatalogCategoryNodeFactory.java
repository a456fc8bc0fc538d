/*
 * Registers the node that posts items into a catalog category. A single static node definition
 * declares its name, description, ports and parameters class, and hands both configure and execute
 * to the shared HTTP request model. The configuration object from the input port is also offered
 * on the second output, so several request nodes can be chained on one connection. The first
 * output carries the result table.
 */
package com.bratavan.nodes.klaviyo.operation.additemstocatalogcategory;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the 'Add Items to Catalog Category' node.
 */
public final class AddItemsToCatalogCategoryNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The parametersClass
     * link is how the shared configure and execute methods get this node's request settings. The
     * keywords repeat the operation id and the HTTP route, so a search for either finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Add Items to Catalog Category")
            .icon("../../node.png")
            .shortDescription("Add Items to Catalog Category")
            .fullDescription("""
                            \t\t\t<p>Create a new item relationship for the given category ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
                            <p><b>Scopes:</b>
                            <tt>catalogs:write</tt></p>
                            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/add_items_to_catalog_category.json">OpenAPI Spec</a></p>
                            """)
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(AddItemsToCatalogCategoryNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("add_items_to_catalog_category", "POST /api/catalog-categories/{id}/relationships/items");

    /**
     * Constructor.
     */
    public AddItemsToCatalogCategoryNodeFactory() {
        // Passes the prebuilt definition to the base factory, so no node description is assembled
        // per instance.
        super(NODE);
    }

}
