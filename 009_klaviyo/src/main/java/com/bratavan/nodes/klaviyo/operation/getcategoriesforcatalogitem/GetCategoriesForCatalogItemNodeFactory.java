/*
 * Defines a KNIME node that sends a GET request for the categories a catalog item belongs to. The
 * whole node description is built once into a static DefaultNode, and the constructor hands it to
 * the superclass. The node has one configuration input, a result table and a configuration
 * passthrough output. Configure and execute are both delegated to the shared HttpRequestNodeModel
 * handlers, which receive GetCategoriesForCatalogItemNodeParameters and so take the
 * endpoint-specific request details from it.
 */
package com.bratavan.nodes.klaviyo.operation.getcategoriesforcatalogitem;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetCategoriesForCatalogItemNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by every instance of this factory, so it must hold no
     * per-instance state.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Get Categories for Catalog Item") //
        .icon("../../node.png") //
        .shortDescription("Get Categories for Catalog Item") //
        .fullDescription("""
                <p>Get all catalog categories that an item with the given item ID is in.</p>
                <p>Catalog categories can be sorted by the following fields, in ascending and descending order:
                <tt>created</tt></p>
                <p>Returns a maximum of 100 categories per request.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
                <p><b>Scopes:</b>
                <tt>catalogs:read</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_categories_for_catalog_item.json">OpenAPI Spec</a></p>
                """) //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> { //
            // Ports get their indices in the order they are added, so the result table is the
            // first output and the configuration passthrough the second.
            ports.addInputPort( //
                "Configuration Input", //
                "Configuration data.", //
                ConfigPortObject.TYPE //
            ).addOutputTable( //
                "Result", //
                "Result of the request depending on the selected <b>Result Format</b>." //
            ).addOutputPort( //
                "Configuration Output", //
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                ConfigPortObject.TYPE //
            ); //
        }) //
        .model(model -> { //
            // The parameters class supplies the dialog, the saved settings and the request
            // description that the shared configure and execute handlers work from.
            model //
                .parametersClass(GetCategoriesForCatalogItemNodeParameters.class) //
                .configure(HttpRequestNodeModel::configure) //
                .execute(HttpRequestNodeModel::execute); //
        }) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("get_categories_for_catalog_item", "GET /api/catalog-items/{id}/categories");

    /**
     * Only passes the static description on; the factory itself keeps no state.
     */
    public GetCategoriesForCatalogItemNodeFactory() {
        super(NODE);
    }

}
