/*
 * Registers a KNIME node that sends a GET for the variant IDs related to one catalog item. A
 * single static DefaultNode definition is handed to the DefaultNodeFactory superclass. It connects
 * one configuration input port to a result table and to a configuration output that passes the
 * input through. Settings come from GetVariantIdsForCatalogItemNodeParameters, and configure and
 * execute are delegated to the shared HttpRequestNodeModel methods, so this class holds no request
 * logic of its own.
 */
package com.bratavan.nodes.klaviyo.operation.getvariantidsforcatalogitem;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node Factory for the 'Get Variant Ids for Catalog Item' node.
 */
public final class GetVariantIdsForCatalogItemNodeFactory extends DefaultNodeFactory {

   /**
    * Built once when the class loads and shared by every factory instance. The chained calls only
    * declare metadata, ports and model hooks, and the keywords repeat the operation id and HTTP
    * route that the parameters class also uses.
    */
   private static final DefaultNode NODE = DefaultNode.create() //
           .name("Get Variant Ids for Catalog Item") //
           .icon("../../node.png") //
           .shortDescription("Get Variant IDs for Catalog Item") //
           .fullDescription("""
            \t\t\t<p>Get all variants related to the given item ID.</p>
            <p>Variants can be sorted by the following fields, in ascending and descending order:
            <tt>created</tt></p>
            <p>Returns a maximum of 100 variants per request.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
            <p><b>Scopes:</b>
            <tt>catalogs:read</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_variant_ids_for_catalog_item.json">OpenAPI Spec</a></p>
            """) //
           .sinceVersion(5, 9, 0) //
           .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                   .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                   .addOutputPort("Configuration Output",
                           "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                           ConfigPortObject.TYPE)) //
           .model(model -> model //
                   .parametersClass(GetVariantIdsForCatalogItemNodeParameters.class) //
                   .configure(HttpRequestNodeModel::configure) //
                   .execute(HttpRequestNodeModel::execute)) //
           .nodeType(NodeFactory.NodeType.Other) //
           .keywords("get_variant_ids_for_catalog_item", "GET /api/catalog-items/{id}/relationships/variants") //
   ;

   /**
    * Passes the shared static NODE definition to the superclass, so every instance describes the
    * same node.
    */
   public GetVariantIdsForCatalogItemNodeFactory() {
      super(NODE);
   }

}
