/*
 * Defines a KNIME node that sends a GET to the catalog-category item-relationships endpoint. The
 * static node definition declares one configuration input, a result table and a configuration
 * output for chaining further nodes. Configure and execute are delegated to the shared
 * HttpRequestNodeModel. That model receives its settings through
 * GetItemIdsForCatalogCategoryNodeParameters, which supplies the request details and the result
 * format.
 */
package com.bratavan.nodes.klaviyo.operation.getitemidsforcatalogcategory;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetItemIdsForCatalogCategoryNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The ports are declared
     * in order: the configuration input, then the result table, then the configuration output,
     * which carries the same object as the input. The keywords hold the operation id and the
     * method and path so the node can be found by either.
     */
    private static final DefaultNode NODE = DefaultNode.create()

            .name("Get Item Ids for Catalog Category") //
            .icon("../../node.png") //
            .shortDescription("Get Item IDs for Catalog Category") //
            .fullDescription("""
                            \t\t\t<p>Get all items in the given category ID. Returns a maximum of 100 items per request.<br/>\
                            <br/>\
                            <i>Rate limits</i>:<br/>\
                            Burst: <tt>350/s</tt><br/>\
                            Steady: <tt>3500/m</tt>\
                            </p>
                            <p><b>Scopes:</b>
                            <tt>catalogs:read</tt>\
                            </p>
                            <p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_item_ids_for_catalog_category.json\">OpenAPI Spec</a></p>
                            """) //
            .sinceVersion(5, 9, 0) //
            .ports(p -> p //
                    .addInputPort("Configuration Input",
                            "Configuration data.",
                            ConfigPortObject.TYPE) //
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE) //
            ) //

            .model(mb -> mb //
                    .parametersClass(GetItemIdsForCatalogCategoryNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute) //
            ) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("get_item_ids_for_catalog_category",
                    "GET /api/catalog-categories/{id}/relationships/items");

    /**
     * Passes the shared static definition to DefaultNodeFactory, so every instance describes the
     * same node.
     */
    public GetItemIdsForCatalogCategoryNodeFactory() {
        super(NODE);
    }

}
