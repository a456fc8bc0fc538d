/*
 * Defines a node that sends one GET request to the catalog variant bulk-create jobs endpoint and
 * returns the response as a table. The node takes a configuration port in, and passes that
 * configuration through on its second output so that calls can be chained. Parameter handling and
 * request building come from the parameters class. Configuring and executing are handed to the
 * shared HTTP request model.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatevariantsjobs;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "GetBulkCreateVariantsJobs" node.
 */
public final class GetBulkCreateVariantsJobsNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The ports are declared
	 * in this order, so the table is output 0 and the configuration passthrough is output 1. Any
	 * code that indexes ports by position depends on this order.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Bulk Create Variants Jobs")
        .icon("../../node.png")
        .shortDescription("Get Bulk Create Variants Jobs")
        .fullDescription("""
						\t\t\t<p>Get all catalog variant bulk create jobs.</p>
						<p>Returns a maximum of 100 jobs per request.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
						<p><b>Scopes:</b>
						<tt>catalogs:read</tt></p>
						<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_create_variants_jobs.json\">OpenAPI Spec</a></p>
						"""
						)
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(GetBulkCreateVariantsJobsNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("get_bulk_create_variants_jobs", "GET /api/catalog-variant-bulk-create-jobs");

	/**
	 * The no-argument constructor lets the platform create the factory by reflection and hand it
	 * the shared node definition.
	 */
	public GetBulkCreateVariantsJobsNodeFactory() {
		super(NODE);
	}

}
