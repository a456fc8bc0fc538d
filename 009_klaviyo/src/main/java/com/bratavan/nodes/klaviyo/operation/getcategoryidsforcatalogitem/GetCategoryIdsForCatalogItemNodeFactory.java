/*
 * Defines a KNIME node that sends a GET request for the category IDs of one catalog item. The
 * factory builds a single static DefaultNode description when the class loads and hands it to the
 * superclass. Configure and execute are delegated to HttpRequestNodeModel, which works from the
 * settings in GetCategoryIdsForCatalogItemNodeParameters. The configuration input is passed
 * through unchanged to a second output, next to the result table.
 */
package com.bratavan.nodes.klaviyo.operation.getcategoryidsforcatalogitem;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetCategoryIdsForCatalogItemNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance, so changes here affect
     * every node created from this factory.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Get Category Ids for Catalog Item") //
            .icon("../../node.png") //
            .shortDescription("Get Category IDs for Catalog Item") //
            .fullDescription("""
                    \t\t\t<p>Get all catalog categories that a particular item is in. Returns a maximum of 100 categories per request.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
                    <p><b>Scopes:</b>
                    <tt>catalogs:read</tt></p>
                    <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_category_ids_for_catalog_item.json">OpenAPI Spec</a></p>
                    """) //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)) //
            .model(d -> d.parametersClass(GetCategoryIdsForCatalogItemNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("get_category_ids_for_catalog_item", "GET /api/catalog-items/{id}/relationships/categories");

    public GetCategoryIdsForCatalogItemNodeFactory() {
        // Hands the shared description to DefaultNodeFactory, which builds the node from it.
        super(NODE);
    }
}
