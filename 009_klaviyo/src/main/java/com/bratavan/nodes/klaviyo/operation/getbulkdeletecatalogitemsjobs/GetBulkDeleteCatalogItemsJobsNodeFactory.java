/*
 * Defines a KNIME node that issues GET /api/catalog-item-bulk-delete-jobs. It takes a
 * configuration port in and produces a result table, plus a configuration output that its port
 * description calls a passthrough of the input. Settings come from
 * GetBulkDeleteCatalogItemsJobsNodeParameters, and HttpRequestNodeModel handles both configure and
 * execute.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkdeletecatalogitemsjobs;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetBulkDeleteCatalogItemsJobsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once as a static constant and shared by every factory instance. The output table is
     * declared before the configuration output, which fixes their port order. The keywords repeat
     * the operation id and the method and path so that node search can match either.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Bulk Delete Catalog Items Jobs")
            .icon("../../node.png")
            .shortDescription("Get Bulk Delete Catalog Items Jobs")
            .fullDescription("\t\t\t<p>Get all catalog item bulk delete jobs.</p>\n<p>Returns a maximum of 100 jobs per request.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>\n<p><b>Scopes:</b>\n<tt>catalogs:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_delete_catalog_items_jobs.json\">OpenAPI Spec</a></p>\n")
            .sinceVersion(5, 9, 0)
            .ports(portsConfigBuilder -> portsConfigBuilder
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(modelConfigBuilder -> modelConfigBuilder
                    .parametersClass(GetBulkDeleteCatalogItemsJobsNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("get_bulk_delete_catalog_items_jobs", "GET /api/catalog-item-bulk-delete-jobs");

    /**
     * Hands the shared static definition to DefaultNodeFactory, so every instance describes the
     * same node.
     */
    public GetBulkDeleteCatalogItemsJobsNodeFactory() {
        super(NODE);
    }
}
