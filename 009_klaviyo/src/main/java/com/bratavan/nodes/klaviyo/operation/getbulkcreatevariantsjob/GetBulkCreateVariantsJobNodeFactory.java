/*
 * Defines the dialog-free KNIME node for reading one catalog variant bulk create job by id. It
 * does this by handing a single prebuilt node description to the DefaultNodeFactory superclass.
 * The node takes configuration data in, and gives a result table plus the same configuration back
 * out. Request building comes from GetBulkCreateVariantsJobNodeParameters, and running the request
 * is left to HttpRequestNodeModel.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatevariantsjob;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the Get Bulk Create Variants Job node.
 */
public final class GetBulkCreateVariantsJobNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The port order here
	 * fixes the port indices: one configuration input, then the result table, then the
	 * configuration passthrough. Configure and execute delegate to static methods of
	 * HttpRequestNodeModel, which receive the parameters class named here. The keywords add the
	 * operation id and the HTTP method with its path so node search can find this node by either.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Get Bulk Create Variants Job")
			.icon("../../node.png")
			.shortDescription("Get Bulk Create Variants Job")
			.fullDescription("""
				\t\t\t<p>Get a catalog variant bulk create job with the given job ID.</p>
				<p>An <tt>include</tt> parameter can be provided to get the following related resource data: <tt>variants</tt>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
				<p><b>Scopes:</b>
				<tt>catalogs:read</tt></p>
				<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_create_variants_job.json">OpenAPI Spec</a></p>
				""")
			.sinceVersion(5,9,0)
			.ports(ports -> ports
				.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
				.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
				.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
				ConfigPortObject.TYPE))
			.model(model -> model
					.parametersClass(GetBulkCreateVariantsJobNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords(new String[]{
					"get_bulk_create_variants_job",
					"GET /api/catalog-variant-bulk-create-jobs/{job_id}"
		 	});

	/**
	 * Constructs the node factory.
	 */
	public GetBulkCreateVariantsJobNodeFactory() {
		// Passes the shared static description; the constructor adds no state of its own.
		super(NODE);
	}
}
