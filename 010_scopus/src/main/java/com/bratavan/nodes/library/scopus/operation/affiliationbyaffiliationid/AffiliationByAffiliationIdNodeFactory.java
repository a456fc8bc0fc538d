/*
 * Registers the node that fetches one affiliation profile by its id. A single node description
 * declares one configuration input, a result table output and a configuration passthrough output.
 * It also links the parameters class to the shared HttpRequestNodeModel configure and execute
 * steps.
 */
package com.bratavan.nodes.library.scopus.operation.affiliationbyaffiliationid;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class AffiliationByAffiliationIdNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The keyword
	 * affiliationByAffiliationId is the same operation id the parameters class uses to look up
	 * extension response mappers.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Affiliation by Affiliation Id")
		.icon("../../node.png")
		.shortDescription("""
			Retrieve affiliation profile by Affiliation ID
			""")
		.fullDescription("""
			Retrieve affiliation profile by Affiliation ID
			""")
		.sinceVersion(5, 12, 0)
		.ports(ports -> ports
			.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
			.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
			.addOutputPort(
				"Configuration Output",
				"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
				ConfigPortObject.TYPE
			)
		)
		.model(model -> model
			.parametersClass(AffiliationByAffiliationIdNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel::execute)
		)
		.nodeType(NodeFactory.NodeType.Other)
		.keywords("affiliationByAffiliationId", "GET /affiliation/affiliation_id/{affiliation_id}");

    /**
     * Each instance passes the same prebuilt NODE to the superclass, so the description is never
     * rebuilt per instance.
     */
    public AffiliationByAffiliationIdNodeFactory() {
        super(NODE);
    }
}
