/*
 * Declares the KNIME node for the category-report-by-year endpoint. Its static description sets up
 * a configuration input port, a result table and a passthrough configuration output. It uses
 * GetCategoryReportByYearNodeParameters for the settings and delegates configure and execute to
 * the shared HttpRequestNodeModel callbacks.
 */
package com.bratavan.nodes.library.wosjournal.operation.getcategoryreportbyyear;

import com.bratavan.nodes.library.wosjournal.HttpRequestNodeModel;
import com.bratavan.nodes.library.wosjournal.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetCategoryReportByYearNodeFactory extends DefaultNodeFactory {
	/**
	 * Built once on class load. The keywords pair the GET route with the operation id, which is
	 * the same one the parameters class uses to find extension mappers.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Get Category Report by Year")
			.icon("../../node.png")
			.shortDescription("Get category metrics for a year\n")
			.fullDescription("""
					\t\t\t<p>For each JCR year all metrics related to a subject category in the Journal Citation Record are available, including: number of journals and articles in the category, Total Cites, Median Impact Factor, Aggregate Impact Factor, Aggregate Immediacy Index, and Cited and Citing category half-life.</p>
					<p>Please find detailed information about the metrics in the Journals by JCR Year Report output</p>
					""")
			.sinceVersion(5, 12, 0)
			.ports(
					ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
							.addOutputTable("Result",
									"Result of the request depending on the selected <b>Result Format</b>.")
							.addOutputPort("Configuration Output",
									"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
									ConfigPortObject.TYPE))
			.model(model -> model.parametersClass(GetCategoryReportByYearNodeParameters.class)
					.configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("getCategoryReportByYear", "GET /categories/{id}/reports/year/{year}");

	/**
	 * Public and argument-free so the framework can create the factory; it passes the shared
	 * description on unchanged.
	 */
	public GetCategoryReportByYearNodeFactory() {
		super(NODE);
	}
}
