/*
 * Defines a KNIME node that sends GET /api/catalog-variant-bulk-delete-jobs. The static NODE
 * descriptor holds the dialog text, the ports and the search keywords. It also binds the shared
 * HttpRequestNodeModel configure and execute callbacks to the parameters class that builds the
 * request, and the constructor hands that one descriptor to DefaultNodeFactory.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkdeletevariantsjobs;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "getbulkdeletevariantsjobs" node.
 */
public final class GetBulkDeleteVariantsJobsNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The declared order
	 * fixes the port indices: the configuration input is input 0, the result table is output 0 and
	 * the passthrough configuration is output 1.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
		.name("Get Bulk Delete Variants Jobs") //
		.icon("../../node.png") //
		.shortDescription("Get Bulk Delete Variants Jobs") //
		.fullDescription("""
			\t\t\t<p>Get all catalog variant bulk delete jobs.</p>
			<p>Returns a maximum of 100 jobs per request.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
			<p><b>Scopes:</b>
			<tt>catalogs:read</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_delete_variants_jobs.json">OpenAPI Spec</a></p>
			""") //
		.sinceVersion(5, 9, 0) //
		.ports(ports -> ports //
			.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
			.addOutputTable("Result",
				"Result of the request depending on the selected <b>Result Format</b>.") //
			.addOutputPort("Configuration Output", //
				"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
				ConfigPortObject.TYPE) //
		) //
		.model(model -> model //
			.parametersClass(GetBulkDeleteVariantsJobsNodeParameters.class) //
			.configure(HttpRequestNodeModel::configure) //
			.execute(HttpRequestNodeModel::execute) //
		) //
		.nodeType(NodeFactory.NodeType.Other) //
		.keywords("get_bulk_delete_variants_jobs", "GET /api/catalog-variant-bulk-delete-jobs");

	/**
	 * Instantiates a new node factory.
	 */
	public GetBulkDeleteVariantsJobsNodeFactory() {
		// Every instance wraps the same static descriptor, so the instance itself holds no state.
		super(NODE);
	}
}
