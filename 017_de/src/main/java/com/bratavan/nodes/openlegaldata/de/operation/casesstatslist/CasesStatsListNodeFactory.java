/*
 * Declares the Cases Stats List node once, as a static DefaultNode with one configuration input, a
 * result table output and a configuration output that passes the input through. Settings come from
 * CasesStatsListNodeParameters, and both configure and execute are delegated to
 * HttpRequestNodeModel, so the HTTP request is assembled from those parameters rather than here.
 * The keywords tie the node to GET /api/cases/stats/.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casesstatslist;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the node factory of <b>Cases Stats List</b>.
 */
public final class CasesStatsListNodeFactory extends DefaultNodeFactory {

	/**
	 * The node definition of this node factory.
	 */
	private static final DefaultNode NODE =
			DefaultNode.create()
					.name("Cases Stats List")
					.icon("../../node.png")
					.shortDescription("")
					.fullDescription(
							"Overall case statistics: total count and date-bucketed time series. Only date range and review_status filters are supported.\n")

					.sinceVersion(5, 9, 0)
					.ports(
							ports -> ports
									.addInputPort(
											"Configuration Input",
											"Configuration data.",
											ConfigPortObject.TYPE)

									.addOutputTable(
											"Result",
											"Result of the request depending on the selected <b>Result Format</b>.")
									.addOutputPort(
											"Configuration Output",
											"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
											ConfigPortObject.TYPE)
					)

					.model(model -> model
							.parametersClass(CasesStatsListNodeParameters.class)
							.configure(HttpRequestNodeModel::configure)
							.execute(HttpRequestNodeModel::execute))
					.nodeType(NodeFactory.NodeType.Other)
					.keywords("api_cases_stats_list", "GET /api/cases/stats/");

	/**
	 * Constructor.
	 */
	public CasesStatsListNodeFactory() {
		// Every instance hands the same static NODE definition to DefaultNodeFactory, so nothing
		// is built per instance.
		super(NODE);
	}
}
