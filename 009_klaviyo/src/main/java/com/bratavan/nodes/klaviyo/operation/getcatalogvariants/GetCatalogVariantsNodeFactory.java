/*
 * Defines the "Get Catalog Variants" node once as a static description and passes it to the KNIME
 * default factory. The node takes a configuration port in and gives a result table plus the same
 * configuration port out. Configure and execute go to the shared HTTP request model, which reads
 * the request settings from GetCatalogVariantsNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getcatalogvariants;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the factory of the node. It creates dialog pane and node model.
 */
public final class GetCatalogVariantsNodeFactory extends DefaultNodeFactory { // NOSONAR

	/**
	 * Built once when the class loads and shared by every factory instance. The order in which
	 * ports are added sets their positions: configuration in, then the result table, then the
	 * configuration passthrough.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Get Catalog Variants")
			.icon("../../node.png")
			.shortDescription("Get Catalog Variants")
			.fullDescription("""
							<p>Get all variants in an account.</p>
				<p>Variants can be sorted by the following fields, in ascending and descending order:
				<tt>created</tt></p>
				<p>Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog type is <tt>$default</tt>.</p>
				<p>Returns a maximum of 100 variants per request.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
				<p><b>Scopes:</b>
				<tt>catalogs:read</tt></p>
				<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_catalog_variants.json">OpenAPI Spec</a></p>
						""")
			.sinceVersion(5, 9, 0)
			.ports(ports -> ports
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result",
							"Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE))
			.model(model -> model
					.parametersClass(GetCatalogVariantsNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute))
	.nodeType(NodeFactory.NodeType.Other)
			.keywords("get_catalog_variants", "GET /api/catalog-variants")
	;

	/**
	 * Construct a factory that uses the above node definition.
	 */
	public GetCatalogVariantsNodeFactory() {
		// Every instance is backed by the same static NODE, so changing the node definition above
		// changes it for all instances.
		super(NODE);
	}

}
