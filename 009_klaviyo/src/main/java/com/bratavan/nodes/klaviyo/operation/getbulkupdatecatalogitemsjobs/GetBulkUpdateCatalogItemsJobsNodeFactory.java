/*
 * Defines a node that sends a GET request to the catalog item bulk update jobs endpoint. The
 * static NODE definition wires one configuration input to a result table and a passthrough
 * configuration output. It hands configure and execute to the shared HttpRequestNodeModel, with
 * the request itself described by GetBulkUpdateCatalogItemsJobsNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkupdatecatalogitemsjobs;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetBulkUpdateCatalogItemsJobsNodeFactory
        extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance; the ports are added as
     * configuration input, then result table, then configuration output, and the keywords list
     * both the operation id and the HTTP route so a search on either finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Get Bulk Update Catalog Items Jobs") //
            .icon("../../node.png") //
            .shortDescription("Get Bulk Update Catalog Items Jobs") //
            .fullDescription("""
						\t\t\t<p>Get all catalog item bulk update jobs.</p>
						<p>Returns a maximum of 100 jobs per request.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
						<p><b>Scopes:</b>
						<tt>catalogs:read</tt></p>
						<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_update_catalog_items_jobs.json">OpenAPI Spec</a></p>
						""") //
            .sinceVersion(5,9,0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.",
                            ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(GetBulkUpdateCatalogItemsJobsNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("get_bulk_update_catalog_items_jobs",
                    "GET /api/catalog-item-bulk-update-jobs") //
            ;

    /**
     * The platform needs a public no-argument constructor on a node factory; this one only passes
     * the shared NODE definition to the superclass.
     */
    public GetBulkUpdateCatalogItemsJobsNodeFactory() {
        super(NODE);
    }

}
