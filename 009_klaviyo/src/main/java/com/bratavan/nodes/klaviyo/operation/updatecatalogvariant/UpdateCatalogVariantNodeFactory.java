/*
 * Defines the node that sends a Klaviyo update-catalog-variant request. It takes configuration on
 * the single input port and returns a result table plus an unchanged copy of that configuration,
 * so nodes can be chained. Settings come from UpdateCatalogVariantNodeParameters, and the
 * configure and execute steps are handed to the shared HttpRequestNodeModel.
 */
package com.bratavan.nodes.klaviyo.operation.updatecatalogvariant;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node Factory for the "Update Catalog Variant" node.
 */
public final class UpdateCatalogVariantNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance; the keywords hold both
     * the operation id and the HTTP route, so a search for either finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Update Catalog Variant") //
            .icon("../../node.png") //
            .shortDescription("Update Catalog Variant") //
            .fullDescription("\t\t\t<p>Update a catalog item variant with the given variant ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>\n"
                    + "<p><b>Scopes:</b>\n"
                    + "<tt>catalogs:write</tt></p>\n"
                    + "<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_catalog_variant.json\">OpenAPI Spec</a></p>\n") //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE) //
            ) //
            .model(model -> model //
                    .parametersClass(UpdateCatalogVariantNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute) //
            ) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("update_catalog_variant", "PATCH /api/catalog-variants/{id}");

    /**
     * Constructor.
     */
    public UpdateCatalogVariantNodeFactory() {
        // Passes the shared definition to the superclass; the factory keeps no state of its own.
        super(NODE);
    }

}
