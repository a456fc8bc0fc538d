/*
 * Defines the node that fetches the variants of one catalog item over HTTP, built once as a static
 * DefaultNode and handed to the framework by the constructor. It takes configuration in, emits a
 * result table plus the same configuration for chaining, and delegates configure and execute to
 * the shared HttpRequestNodeModel with this node's parameters class.
 */
package com.bratavan.nodes.klaviyo.operation.getvariantsforcatalogitem;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetVariantsForCatalogItemNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once in a static field, so every factory instance shares one node description. The
	 * keywords carry the operation id and the method with its path, so searching for either finds
	 * this node.
	 */
	private static final DefaultNode NODE = DefaultNode//
			.create()//
			.name("Get Variants for Catalog Item")//
			.icon("../../node.png")//
			.shortDescription("Get Variants for Catalog Item")//
			.fullDescription("""
					\t\t\t<p>Get all variants related to the given item ID.</p>
					<p>Variants can be sorted by the following fields, in ascending and descending order:
					<tt>created</tt></p>
					<p>Returns a maximum of 100 variants per request.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
					<p><b>Scopes:</b>
					<tt>catalogs:read</tt></p>
					<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_variants_for_catalog_item.json">OpenAPI Spec</a></p>
					""")//
			.sinceVersion(5, 9, 0)//
			.ports(p -> p
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output", """
							Configuration data (this is the same as the input port; it is provided as passthrough for sequentially \
							chaining nodes to declutter your workflow connections).""", ConfigPortObject.TYPE)//
			)//
			.model(m -> m//
					.parametersClass(GetVariantsForCatalogItemNodeParameters.class)//
					.configure(HttpRequestNodeModel::configure)//
					.execute(HttpRequestNodeModel::execute)//
			)//
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("get_variants_for_catalog_item", "GET /api/catalog-items/{id}/variants");

	public GetVariantsForCatalogItemNodeFactory() {
		// Passes the shared description to the base factory. No per-instance state is kept.
		super(NODE);
	}

}
