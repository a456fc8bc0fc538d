/*
 * Registers a KNIME node that sends a GET request to the catalog item bulk create jobs endpoint of
 * the Klaviyo API. A single DefaultNode description, built in a static field, fixes the ports, the
 * parameters class and the shared HttpRequestNodeModel configure and execute handlers. The public
 * constructor hands that description to DefaultNodeFactory. Besides the result table, the node
 * declares a second configuration port, which its port description presents as a passthrough for
 * chaining nodes.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatecatalogitemsjobs;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetBulkCreateCatalogItemsJobsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance; ports are numbered in
     * the order they are added, so the configuration input comes first, then the result table,
     * then the configuration output.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Bulk Create Catalog Items Jobs") //
        .icon("../../node.png") //
        .shortDescription("Get Bulk Create Catalog Items Jobs") //
        .fullDescription("""
			\t\t\t<p>Get all catalog item bulk create jobs.</p>
			<p>Returns a maximum of 100 jobs per request.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
			<p><b>Scopes:</b>
			<tt>catalogs:read</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_create_catalog_items_jobs.json">OpenAPI Spec</a></p>
			""") //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort( //
                "Configuration Input", //
                "Configuration data.", //
                ConfigPortObject.TYPE //
            ) //
            .addOutputTable( //
                "Result", //
                "Result of the request depending on the selected <b>Result Format</b>." //
            ) //
            .addOutputPort( //
                "Configuration Output", //
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                ConfigPortObject.TYPE //
            )) //
        .model(model -> model //
            .parametersClass(GetBulkCreateCatalogItemsJobsNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
		.keywords("get_bulk_create_catalog_items_jobs", "GET /api/catalog-item-bulk-create-jobs");

    /**
     * KNIME creates factories reflectively, so this public no-argument constructor is needed; it
     * only forwards the shared NODE.
     */
    public GetBulkCreateCatalogItemsJobsNodeFactory() {
        super(NODE);
    }

}
