/*
 * Registers a node that calls GET /article/entitlement/pii/{pii}: it takes configuration from one
 * input port, writes a result table, and declares a configuration output port described as a
 * passthrough for chaining. Settings come from ArticleEntitlementByPiiNodeParameters, while
 * configure and execute are delegated to the shared HttpRequestNodeModel, so this class only wires
 * those pieces together.
 */
package com.bratavan.nodes.library.scopus.operation.articleentitlementbypii;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ArticleEntitlementByPiiNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance; the keywords add the
	 * operation id and the HTTP route so the node can be found under either.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Article Entitlement by Pii")
			.icon("../../node.png")
			.shortDescription("Check article entitlement by PII\n")
			.fullDescription("Accepts comma-delimited PIIs.\n")
			.sinceVersion(5, 12, 0)
			.ports(ports -> ports
					.addInputPort("Configuration Input",
					              "Configuration data.",
					              ConfigPortObject.TYPE)
					.addOutputTable("Result",
					                "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output",
					               "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
					               ConfigPortObject.TYPE))
			.model(model -> model
					.parametersClass(ArticleEntitlementByPiiNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other).keywords("articleEntitlementByPii",
					"GET /article/entitlement/pii/{pii}");

	public ArticleEntitlementByPiiNodeFactory() {
		super(NODE);
	}

}
