/*
 * Defines a node that fetches one catalog item bulk update job by ID. A single static node
 * definition holds the name, descriptions, ports and parameter class, and the constructor hands it
 * to the framework base class. The shared HttpRequestNodeModel handlers do configuration and
 * execution, and GetBulkUpdateCatalogItemsJobNodeParameters supplies the settings.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkupdatecatalogitemsjob;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class GetBulkUpdateCatalogItemsJobNodeFactory
	extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. It declares one
	 * configuration input, plus two outputs: a result table and the same configuration passed
	 * through for chaining. The keywords give the API operation id and the HTTP method with its
	 * path template.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
		.name("Get Bulk Update Catalog Items Job") //
		.icon("../../node.png") //
		.shortDescription("Get Bulk Update Catalog Items Job") //
		.fullDescription("""
			\t\t\t<p>Get a catalog item bulk update job with the given job ID.</p>
			<p>An <tt>include</tt> parameter can be provided to get the following related resource data: <tt>items</tt>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
			<p><b>Scopes:</b>
			<tt>catalogs:read</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_update_catalog_items_job.json">OpenAPI Spec</a></p>
				""") //
		.sinceVersion(5, 9, 0) //
		.ports(ports -> ports //
			.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
			.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
			.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
		.model(model -> model //
			.parametersClass(GetBulkUpdateCatalogItemsJobNodeParameters.class) //
			.configure(HttpRequestNodeModel::configure) //
			.execute(HttpRequestNodeModel::execute)) //
		.nodeType(NodeFactory.NodeType.Other) //
		.keywords("get_bulk_update_catalog_items_job", "GET /api/catalog-item-bulk-update-jobs/{job_id}");

	/**
	 * Passes the shared definition to DefaultNodeFactory, so no factory instance builds its own
	 * definition.
	 */
	public GetBulkUpdateCatalogItemsJobNodeFactory() {
		super(NODE);
	}

}
