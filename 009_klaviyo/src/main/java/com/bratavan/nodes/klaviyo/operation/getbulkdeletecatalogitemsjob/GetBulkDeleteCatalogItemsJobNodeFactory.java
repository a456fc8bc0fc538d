/*
 * Defines a KNIME node that fetches one catalog item bulk delete job by ID with a GET request. It
 * builds a single node definition with one configuration input, a result table output and a
 * configuration pass-through output. Configuration and execution are handed to
 * HttpRequestNodeModel, which reads the request from the parameters class named here.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkdeletecatalogitemsjob;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for "GetBulkDeleteCatalogItemsJob" (GET /api/catalog-item-bulk-delete-jobs/{job_id}).
 *
 * <p>Get a catalog item bulk delete job with the given job ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>\n<p><b>Scopes:</b>\n<tt>catalogs:read</tt></p>\n<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_delete_catalog_items_job.json">OpenAPI Spec</a></p>\n</p>
 */
public final class GetBulkDeleteCatalogItemsJobNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The parametersClass
     * entry is what ties the dialog settings to the request that HttpRequestNodeModel::configure
     * and ::execute build. The configuration output repeats the input so several nodes can be
     * chained on one connection.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Get Bulk Delete Catalog Items Job") //
        .icon("../../node.png") //
        .shortDescription("Get Bulk Delete Catalog Items Job") //
        .fullDescription("""
			\t\t\t<p>Get a catalog item bulk delete job with the given job ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
			<p><b>Scopes:</b>
			<tt>catalogs:read</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_delete_catalog_items_job.json">OpenAPI Spec</a></p>
			""") //
        .sinceVersion(5,9,0) //
        .ports(p -> p //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as " //
                + "passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE) //
        ) //
        .model(m -> m //
            .parametersClass(GetBulkDeleteCatalogItemsJobNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute) //
        ) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("get_bulk_delete_catalog_items_job", "GET /api/catalog-item-bulk-delete-jobs/{job_id}") //
        ;

    /**
     * A public no-argument constructor, so the factory can be created without arguments; it only
     * hands the shared NODE definition to DefaultNodeFactory.
     */
    public GetBulkDeleteCatalogItemsJobNodeFactory() {
        super(NODE);
    }
}
