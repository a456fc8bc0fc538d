/*
 * Defines the node that asks the journal API which journals a given journal cited in one year. A
 * single static node description fixes the name, help text, ports and keywords. It routes
 * configure and execute to the shared HTTP request model, which reads its settings from
 * GetJournalCitingByYearNodeParameters. The configuration object arrives on the input port and
 * leaves unchanged on the second output, so several request nodes can be chained. The response
 * goes to the table output in the chosen result format.
 */
package com.bratavan.nodes.library.wosjournal.operation.getjournalcitingbyyear;

import com.bratavan.nodes.library.wosjournal.HttpRequestNodeModel;
import com.bratavan.nodes.library.wosjournal.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the factory for the "Get Journal Citing by Year" node.
 */
public final class GetJournalCitingByYearNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every factory instance. The keywords hold both
     * the operation id and the GET path template, so either one finds the node in search.
     */
    private static final DefaultNode NODE = DefaultNode
        .create() //
        .name("Get Journal Citing by Year") //
        .icon("../../node.png") //
        .shortDescription("Get journals that were cited by the journal for the JCR year\n") //
        .fullDescription("""
                \t\t\t<p>The response contains:</p>
                <ul>
                <li>Cited <b>Journal</b> with the link to WoS Journal API entity</li>
                <li><b>Cited Year (all)</b>:  The total number of citations to the cited journal. This total includes the number shown under each year and the number in the Rest column.</li>
                <li><b>Cited Year (10 years interval)</b>: Publication year of the cited articles.</li>
                <li><b>Cited Year (rest)</b>: All publication years of cited articles prior to the 10-year period defined by the table. For example, if the cited years shown are 2017-2008, the Rest column will show the number of citations from the citing journal in 2017 to articles published in the cited journal in 2007 and any earlier year.</li>
                </ul>
                <p>Please see the detailed infomration in the <a href="http://jcr.help.clarivate.com/Content/citing-journal-data.htm">JCR Help page</a></p>
                """) //
        .sinceVersion(5, 12, 0) //
        .ports(p -> p //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)) //
        .model(m -> m //
            .parametersClass(GetJournalCitingByYearNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("getJournalCitingByYear", "GET /journals/{id}/citing/year/{year}");

    /**
     * Creates a new factory instance for the "Get Journal Citing by Year" node.
     */
    public GetJournalCitingByYearNodeFactory() {
        // Hands the prebuilt description to the base factory; no further setup happens per
        // instance.
        super(NODE);
    }
}
