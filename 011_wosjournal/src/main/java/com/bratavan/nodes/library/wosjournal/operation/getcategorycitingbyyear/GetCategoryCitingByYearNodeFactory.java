/*
 * Declares the KNIME node that calls the category-citing-by-year endpoint. The node description is
 * built once as a static value and handed to the framework by the no-argument constructor. It ties
 * three ports, a settings class and two shared lifecycle callbacks together: configuration arrives
 * on the input port, and GetCategoryCitingByYearNodeParameters turns the dialog settings into an
 * HTTP request. HttpRequestNodeModel's configure and execute methods then run that request, write
 * the mapped response to the result table and pass the configuration on unchanged.
 */
package com.bratavan.nodes.library.wosjournal.operation.getcategorycitingbyyear;

import com.bratavan.nodes.library.wosjournal.HttpRequestNodeModel;
import com.bratavan.nodes.library.wosjournal.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * The keywords set on NODE hold both the operation id and the GET route. That operation id is the
 * same one the parameters class uses to look up extension response mappers.
 */
public final class GetCategoryCitingByYearNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every instance of this factory, so the node's
     * name, ports, settings class and callbacks are fixed here and not per instance.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Category Citing by Year")
            .icon("../../node.png")
            .shortDescription("Get journals that were cited by all journals from the category for the JCR year\n")
            .fullDescription("""
			\t\t\t<p>Category Citing data contains:</p>
			<ul>
			<li>
			<p>Cited <b>Journal</b> with the link to WoS Journal API entity.<br /> Cited journals are sorted in descending order. At the top is the journal with the largest number of citations to the subject category.</p>
			</li>
			<li>
			<p><b>Citing journals</b>: The number of journals in the subject category.</p>
			</li>
			<li>
			<p><b>Cited year (all)</b>:  The total number of citations to the citing journal. This total includes the number shown under each year and the number in the &quot;Rest&quot;.</p>
			</li>
			<li>
			<p><b>Cited Year (10-year interval)</b>: The publication year of the cited articles.</p>
			</li>
			<li>
			<p><b>Cited Year (rest)</b>: All publication years of cited articles prior to the ten-year period defined. For example, if the cited years are 2013-2004, the Rest number will show the number of citations from the citing journal in 2012 to articles published in 2003 and earlier in journals in the subject category.</p>
			<p>Numbers in the &quot;All Journals&quot; are sums of the numbers for each year. &quot;All others&quot; refers to citing journals not listed by name.</p>
			<p>For detailed information, please visit <a href="http://jcr.help.clarivate.com/Content/citing-category-data.htm">this page</a></p>
			</li>
			</ul>
			""")
            .sinceVersion(5, 12, 0)
            .ports(
                    ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                            .addOutputTable("Result",
                                    "Result of the request depending on the selected <b>Result Format</b>.")
                            .addOutputPort("Configuration Output",
                                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                    ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(GetCategoryCitingByYearNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("getCategoryCitingByYear", "GET /categories/{id}/citing/year/{year}");

    /**
     * Public and argument-free so the framework can create the factory; it only forwards the
     * shared description to DefaultNodeFactory.
     */
    public GetCategoryCitingByYearNodeFactory() {
        super(NODE);
    }
}
