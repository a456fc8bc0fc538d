/*
 * Declares a KNIME node through one static DefaultNode description with three ports: a
 * configuration input, a result table and a configuration pass-through output. Settings come from
 * CasesStatsByCourtNodeParameters, and configure and execute are delegated to
 * HttpRequestNodeModel. The factory constructor only hands that prebuilt description to
 * DefaultNodeFactory.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casesstatsbycourt;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Case counts grouped by court. Each court includes its own total and date-bucketed time series. Requires the court__state filter.
 */
public final class CasesStatsByCourtNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance; the first keyword is
	 * the operation id that the parameters class also uses to look up extension response mappers.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Cases Stats by Court")
			.icon("../../node.png")
			.shortDescription("")
			.fullDescription("Case counts grouped by court. Each court includes its own total and date-bucketed time series. Requires the court__state filter.\n")
			.sinceVersion(5, 9, 0)
			.ports(ports -> ports
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
			.model(model -> model
					.parametersClass(CasesStatsByCourtNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("api_cases_stats_by_court", "GET /api/cases/stats/by_court/")
			;

	public CasesStatsByCourtNodeFactory() {
		super(NODE);
	}

}
