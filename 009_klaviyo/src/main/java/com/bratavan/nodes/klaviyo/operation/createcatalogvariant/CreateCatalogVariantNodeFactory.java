/*
 * Defines a node that takes one configuration object, sends the catalog-variant creation request
 * and returns the reply as a table. The request details come from
 * CreateCatalogVariantNodeParameters. The shared HttpRequestNodeModel methods handle configure and
 * execute. The configuration object also leaves unchanged on a second output, so later nodes can
 * be chained from it.
 */
package com.bratavan.nodes.klaviyo.operation.createcatalogvariant;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CreateCatalogVariantNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The order of the port
     * calls fixes the order of the node's slots, with the result table ahead of the configuration
     * passthrough. The keywords hold the operation id and the method with its path.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Create Catalog Variant") //
            .icon("../../node.png") //
            .shortDescription("Create Catalog Variant") //
            .fullDescription("""
                \t\t\t<p>Create a new variant for a related catalog item.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
                <p><b>Scopes:</b>
                <tt>catalogs:write</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_catalog_variant.json">OpenAPI Spec</a></p>
                """) //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE) //
            ) //
            .model(model -> model //
                    .parametersClass(CreateCatalogVariantNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute) //
            ) //
            .nodeType(NodeFactory.NodeType.Other).keywords("create_catalog_variant", "POST /api/catalog-variants");

    /**
     * Passes the shared description to the base factory without adding any state.
     */
    public CreateCatalogVariantNodeFactory() {
        super(NODE);
    }

}
