/*
 * Declares a node that adds categories to a Klaviyo catalog item through a POST request. The
 * shared HttpRequestNodeModel does the configure and execute work, driven by the request that
 * AddCategoriesToCatalogItemNodeParameters describes. This factory only supplies the node's texts,
 * ports and keywords.
 */
package com.bratavan.nodes.klaviyo.operation.addcategoriestocatalogitem;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class AddCategoriesToCatalogItemNodeFactory extends DefaultNodeFactory {

    private static final DefaultNode NODE;

    static {
        NODE = DefaultNode.create()
            .name("Add Categories to Catalog Item")
            .icon("../../node.png")
            .shortDescription("Add Categories to Catalog Item")
            .fullDescription("\t\t\t<p>Create a new catalog category relationship for the given item ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>\n<p><b>Scopes:</b>\n<tt>catalogs:write</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/add_categories_to_catalog_item.json\">OpenAPI Spec</a></p>\n")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(AddCategoriesToCatalogItemNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("add_categories_to_catalog_item", "POST /api/catalog-items/{id}/relationships/categories");
    }

    public AddCategoriesToCatalogItemNodeFactory() {
        super(NODE);
    }
}
