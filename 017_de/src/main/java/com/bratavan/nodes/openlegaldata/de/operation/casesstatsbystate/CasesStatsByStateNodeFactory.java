/*
 * Defines a KNIME node for GET /api/cases/stats/by_state/. It takes a configuration port in and
 * emits a result table, plus the same configuration port out. Its parameters class builds the
 * request, and shared HttpRequestNodeModel routines do the configure and execute work.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casesstatsbystate;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CasesStatsByStateNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance, so each node made from
	 * this factory gets the same description, ports and parameters class.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Cases Stats by State")
			.icon("../../node.png")
			.shortDescription("")
			.fullDescription("Case counts grouped by state. Each state includes its own total and date-bucketed time series.\n")
			.sinceVersion(5, 9, 0)
			.ports(ports -> ports
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
			)
			.model(model -> model
					.parametersClass(CasesStatsByStateNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute)
			)
			.nodeType(NodeFactory.NodeType.Other)
			.keywords(new String[] { "api_cases_stats_by_state", "GET /api/cases/stats/by_state/" });

	/**
	 * Hands the shared definition to DefaultNodeFactory through a public no-argument constructor.
	 */
	public CasesStatsByStateNodeFactory() {
		super(NODE);
	}

}
