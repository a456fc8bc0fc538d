/*
 * Declares the node that fetches one catalog item by its ID. It builds a single static node
 * definition with its description, ports and search keywords. The settings come from
 * GetCatalogItemNodeParameters, and the configure and execute steps go to the shared
 * HttpRequestNodeModel. The configuration port comes in and is handed out again unchanged, so
 * several such nodes can be chained one after another.
 */
package com.bratavan.nodes.klaviyo.operation.getcatalogitem;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the operation {@code get_catalog_item}.
 *
 * <p>GET /api/catalog-items/{id}
 */
public final class GetCatalogItemNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The model block is the
     * only link between this node, its parameters class and the common request handlers, so the
     * node holds no request logic of its own.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Get Catalog Item") //
        .icon("../../node.png") //
        .shortDescription("Get Catalog Item") //
        .fullDescription("""
            \t\t\t<p>Get a specific catalog item with the given item ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
            <p><b>Scopes:</b>
            <tt>catalogs:read</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_catalog_item.json">OpenAPI Spec</a></p>
            """) //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE) //
        ) //
        .model(model -> model //
            .parametersClass(GetCatalogItemNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute) //
        ) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords(new String[]{"get_catalog_item", "GET /api/catalog-items/{id}"});

    /**
     * Passes the prebuilt definition to the base factory; nothing is created per instance.
     */
    public GetCatalogItemNodeFactory() {
        super(NODE);
    }

}
