/*
 * Defines a node that sends one GET request to fetch a catalog-item bulk-create job by its ID. It
 * takes a configuration port in and outputs a result table plus the same configuration. Its
 * settings come from the parameters class in this package. Configure and execute are handed to
 * HttpRequestNodeModel's static methods, so this factory holds only the node's description and
 * wiring, not request logic.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatecatalogitemsjob;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <p>Get a catalog item bulk create job with the given job ID.</p>
<p>An <tt>include</tt> parameter can be provided to get the following related resource data: <tt>items</tt>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
<p><b>Scopes:</b>
<tt>catalogs:read</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_create_catalog_items_job.json">OpenAPI Spec</a></p>

 *
 * @noreference This class is not intended to be referenced by clients.
 *
 * @since 5.9.0
 */
public final class GetBulkCreateCatalogItemsJobNodeFactory extends DefaultNodeFactory {

    /**
     * The description is built once in a static field and shared by every factory instance. Ports
     * are numbered in the order they are added: input 0 is the configuration, output 0 is the
     * result table and output 1 is the configuration passthrough.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Bulk Create Catalog Items Job")
            .icon("../../node.png")
            .shortDescription("Get Bulk Create Catalog Items Job")
            .fullDescription("""
			<p>Get a catalog item bulk create job with the given job ID.</p>
<p>An <tt>include</tt> parameter can be provided to get the following related resource data: <tt>items</tt>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
<p><b>Scopes:</b>
<tt>catalogs:read</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_create_catalog_items_job.json">OpenAPI Spec</a></p>
			""")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE) //
            ) //
            .model(model -> model //
                    .parametersClass(GetBulkCreateCatalogItemsJobNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute) //
            ) //
            .nodeType(NodeFactory.NodeType.Other) //
			.keywords("get_bulk_create_catalog_items_job", "GET /api/catalog-item-bulk-create-jobs/{job_id}");

	/**
	 * This public no-argument constructor only passes the shared static description to
	 * DefaultNodeFactory, so every instance describes the same node.
	 */
	public GetBulkCreateCatalogItemsJobNodeFactory() {
        super(NODE);
    }

}
