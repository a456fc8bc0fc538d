/*
 * Registers a node that asks for a journal's citation report for one year. A single static node
 * definition wires a configuration input port, a result table and a configuration passthrough
 * output to the shared configure and execute methods of HttpRequestNodeModel.
 * GetJournalReportByYearNodeParameters supplies the settings from which the request is built.
 */
package com.bratavan.nodes.library.wosjournal.operation.getjournalreportbyyear;

import com.bratavan.nodes.library.wosjournal.HttpRequestNodeModel;
import com.bratavan.nodes.library.wosjournal.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class GetJournalReportByYearNodeFactory
    extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance; the constructor only
     * hands it to the superclass. The keywords repeat the operation id and the GET path template,
     * so a node search can match the node by either one.
     */
    private static final DefaultNode NODE =
            DefaultNode.create() //
                    .name("Get Journal Report by Year")
                    .icon("../../node.png")
                    .shortDescription("Get journal metrics for a year\n")
                    .fullDescription("""
							\t\t\t<p>This endpoint returns the information about Journal Citation Report by year.</p>
							<p>The response contains:</p>
							<ul>
							<li>Journal name and link to the Journal entry</li>
							<li>Key indications (metrics): impact, source and influence</li>
							<li>Journal Impact Factor and ESI citations ranks</li>
							<li>Journal Source Data</li>
							<li>Three-year content analysis by country/region and organization</li>
							<li>Links to the related Cited/Citing reports</li>
							</ul>
							""")
                    .sinceVersion(5, 12, 0)
                    .ports(ports -> ports //
                            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                            .addOutputTable("Result",
                                    "Result of the request depending on the selected <b>Result Format</b>.") //
                            .addOutputPort("Configuration Output",
                                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                                ConfigPortObject.TYPE) //
                    ) //
                    .model(model -> model //
                            .parametersClass(GetJournalReportByYearNodeParameters.class) //
                            .configure(HttpRequestNodeModel::configure) //
                            .execute(HttpRequestNodeModel::execute) //
                    ) //
                    .nodeType(NodeFactory.NodeType.Other)
                    .keywords("getJournalReportByYear", "GET /journals/{id}/reports/year/{year}")
            ;

    /**
     * Constructor for a new {@link GetJournalReportByYearNodeFactory}.
     */
    public GetJournalReportByYearNodeFactory() {
        // The superclass takes the whole node definition from NODE, so changes to ports,
        // descriptions or model wiring belong in that builder chain, not in this constructor.
        super(NODE);
    }

}
