/*
 * Declares a KNIME node that sends a PATCH request to the catalog-category item-relationships
 * endpoint. One static node description fixes the name, help text, ports and keywords. It also
 * wires the parameters class to the shared HttpRequestNodeModel configure and execute handlers.
 * The public constructor only hands that description to DefaultNodeFactory.
 */
package com.bratavan.nodes.klaviyo.operation.updateitemsforcatalogcategory;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class UpdateItemsForCatalogCategoryNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and reused by every factory instance. The two keyword
     * strings let users find the node either by its operation id or by its HTTP method and path.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Update Items for Catalog Category") //
        .icon("../../node.png") //
        .shortDescription("Update Items for Catalog Category") //
        .fullDescription("""
            \t\t\t<p>Update item relationships for the given category ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
            <p><b>Scopes:</b>
            <tt>catalogs:write</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_items_for_catalog_category.json">OpenAPI Spec</a></p>
            """) //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE) //
        ) //
        .model(model -> model //
            .parametersClass(UpdateItemsForCatalogCategoryNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute) //
        ) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("update_items_for_catalog_category", "PATCH /api/catalog-categories/{id}/relationships/items") //
        ;

    /**
     * No-argument constructor that only passes the static description up to DefaultNodeFactory.
     */
    public UpdateItemsForCatalogCategoryNodeFactory() {
        super(NODE);
    }
}
