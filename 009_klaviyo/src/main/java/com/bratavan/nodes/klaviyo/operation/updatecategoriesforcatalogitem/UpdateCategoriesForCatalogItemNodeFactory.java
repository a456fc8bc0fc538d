/*
 * Registers a KNIME node that sends a PATCH request to replace the category relationships of one
 * catalog item. Request building is left to the parameters class, and running is left to the
 * shared HTTP request model. The node is described once in a static definition that every factory
 * instance reuses, so the factory itself holds no state.
 */
package com.bratavan.nodes.klaviyo.operation.updatecategoriesforcatalogitem;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for Update Categories for Catalog Item.
 *
 * @see UpdateCategoriesForCatalogItemNodeParameters node parameters
 */
public final class UpdateCategoriesForCatalogItemNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load. Configure and execute are the shared HttpRequestNodeModel
     * handlers, which take their endpoint details from the parameters class named here. The
     * configuration port is passed through unchanged so that nodes can be chained in sequence.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Update Categories for Catalog Item")
        .icon("../../node.png")
        .shortDescription("Update Categories for Catalog Item")
        .fullDescription("""
			\t\t\t<p>Update catalog category relationships for the given item ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
			<p><b>Scopes:</b>
			<tt>catalogs:write</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_categories_for_catalog_item.json">OpenAPI Spec</a></p>
			""")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(UpdateCategoriesForCatalogItemNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeType.Other)//
        .keywords("update_categories_for_catalog_item", "PATCH /api/catalog-items/{id}/relationships/categories");

    /**
     * Hands the shared static definition to the superclass; no per-instance setup happens here.
     */
    public UpdateCategoriesForCatalogItemNodeFactory() {
        super(NODE);
    }
}
