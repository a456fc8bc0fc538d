/*
 * Declares a KNIME node that fetches the items of one catalog category with a GET request and
 * registers it through DefaultNodeFactory. The description, ports and model wiring are built once
 * into the static NODE, which the constructor hands to the superclass. Settings come from
 * GetItemsForCatalogCategoryNodeParameters, and configure and execute are delegated to static
 * methods of HttpRequestNodeModel, so this file holds no request logic of its own. The
 * configuration port object enters on the input and is repeated on the second output, so request
 * nodes can be chained on one connection.
 */
package com.bratavan.nodes.klaviyo.operation.getitemsforcatalogcategory;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetItemsForCatalogCategoryNodeFactory extends DefaultNodeFactory {

    /**
     * Built during class loading and shared by every instance of the factory; the result table is
     * the first output and the configuration passthrough the second, and the keywords let the node
     * be found by its operation id or its HTTP route.
     */
    private static final DefaultNode NODE = //
            DefaultNode.create() //
                    .name("Get Items for Catalog Category") //
                    .icon("../../node.png") //
                    .shortDescription("Get Items for Catalog Category") //
                    .fullDescription("""
                            			<p>Get all items in a category with the given category ID.</p>
                            <p>Items can be sorted by the following fields, in ascending and descending order:
                            <tt>created</tt></p>
                            <p>Returns a maximum of 100 items per request.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
                            <p><b>Scopes:</b>
                            <tt>catalogs:read</tt></p>
                            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_items_for_catalog_category.json">OpenAPI Spec</a></p>
                            """) //
                    .sinceVersion(5, 9, 0) //
                    .ports(ports -> ports //
                            .addInputPort( //
                                    "Configuration Input", //
                                    "Configuration data.", //
                                    ConfigPortObject.TYPE) //
                            .addOutputTable("Result",
                                    "Result of the request depending on the selected <b>Result Format</b>.") //
                            .addOutputPort( //
                                    "Configuration Output", //
                                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                                    ConfigPortObject.TYPE)) //
                    .model(model -> model

                            .parametersClass(GetItemsForCatalogCategoryNodeParameters.class) //
                            .configure(HttpRequestNodeModel::configure) //
                            .execute(HttpRequestNodeModel::execute)) //
                    .nodeType(NodeFactory.NodeType.Other) //
                    .keywords("get_items_for_catalog_category", "GET /api/catalog-categories/{id}/items") //
            ;

    /**
     * Takes no arguments and passes the shared NODE to the superclass, so every instance describes
     * the same node.
     */
    public GetItemsForCatalogCategoryNodeFactory() {
        super(NODE);
    }
}
