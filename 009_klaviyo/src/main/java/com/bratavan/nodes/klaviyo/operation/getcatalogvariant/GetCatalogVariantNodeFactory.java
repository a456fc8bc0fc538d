/*
 * Builds the node definition for fetching one catalog variant by its compound ID and hands it to
 * the framework factory. The definition wires a configuration input port to a result table and a
 * passthrough configuration output. Configure and execute are delegated to shared
 * HttpRequestNodeModel methods, whose settings come from GetCatalogVariantNodeParameters. The
 * keywords carry the operation id and the HTTP route, so a search for either finds the node.
 */
package com.bratavan.nodes.klaviyo.operation.getcatalogvariant;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the Get Catalog Variant node.
 *
 * <p>
 * Get a catalog item variant with the given variant ID.
 * <br/><br/>
 * <i>Rate limits</i>:
 * <br/>
 * Burst: <tt>350/s</tt>
 * <br/>
 * Steady: <tt>3500/m</tt>
 */
public final class GetCatalogVariantNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and reused by every factory instance. Outputs are declared
     * table first, then configuration, which is the port order downstream connections see.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Get Catalog Variant") //
            .icon("../../node.png") //
            .shortDescription("Get Catalog Variant") //
            .fullDescription("""
                    			<p>Get a catalog item variant with the given variant ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
                    <p><b>Scopes:</b>
                    <tt>catalogs:read</tt></p>
                    <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_catalog_variant.json">OpenAPI Spec</a></p>
                    """) //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
            .model(model -> model //
            .parametersClass(GetCatalogVariantNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords(
                    "get_catalog_variant",
                    "GET /api/catalog-variants/{id}"
            );

    /**
     * Public no-argument constructor that passes the shared NODE definition to DefaultNodeFactory.
     */
    public GetCatalogVariantNodeFactory() {
        super(NODE);
    }
}
