package com.bratavan.nodes.openlegaldata.de.operation.casesstatsbycountry;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <p>Node factory which creates 'CasesStatsByCountry' node instances that retrieve data
 * via HTTP. It provides the node setup specification, wiring the configure and execute
 * steps to {@link HttpRequestNodeModel} and the settings to
 * {@link CasesStatsByCountryNodeParameters}.</p>
 * 
 */
public final class CasesStatsByCountryNodeFactory extends DefaultNodeFactory
{
	/**
	 * Built once when the class loads and shared by every factory instance. Configure and execute
	 * go to HttpRequestNodeModel, which reads the settings from CasesStatsByCountryNodeParameters.
	 * The configuration port appears on both sides, so nodes can be chained in sequence.
	 */
	private static final DefaultNode NODE = 
			DefaultNode
			.create()
			.name("Cases Stats by Country")
			.icon("../../node.png")
			.shortDescription("")
			.fullDescription("Case counts grouped by country. Each country includes its own total and date-bucketed time series.\n")
			.sinceVersion(5, 9, 0)
			.ports(ports -> 
				ports
				.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
				.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
				.addOutputPort("Configuration Output",
						"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
						ConfigPortObject.TYPE))
			.model(model -> 
				model
				.parametersClass(CasesStatsByCountryNodeParameters.class)
				.configure(HttpRequestNodeModel::configure)
				.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("api_cases_stats_by_country","GET /api/cases/stats/by_country/");
	
	/**
	 * <p>Instantiate the configured Node.</p>
	 */
	public CasesStatsByCountryNodeFactory()
	{
		// Every instance hands over the same static NODE, so the name, ports and keywords are
		// identical for all instances.
		super(NODE);
	}
}
