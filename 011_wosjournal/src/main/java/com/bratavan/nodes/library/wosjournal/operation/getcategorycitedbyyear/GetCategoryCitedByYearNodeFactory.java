/*
 * Declares the workflow node that asks for the journals citing one category in one year by
 * building a DefaultNode description once and passing it to the base factory. Its settings class
 * is GetCategoryCitedByYearNodeParameters. Configure and execute are delegated to the shared
 * HttpRequestNodeModel, which builds the request from those settings. The ports form a chain: a
 * configuration object comes in, and a result table goes out together with that same configuration
 * for the next node.
 */
package com.bratavan.nodes.library.wosjournal.operation.getcategorycitedbyyear;

import com.bratavan.nodes.library.wosjournal.HttpRequestNodeModel;
import com.bratavan.nodes.library.wosjournal.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetCategoryCitedByYearNodeFactory extends DefaultNodeFactory {

    /**
     * Created once when the class loads and reused by every factory instance. The keywords tie the
     * node to its operation id and to the route with both {id} and {year} placeholders, so it can
     * be found by either.
     */
    private static final DefaultNode NODE = DefaultNode //
        .create()
        .name("Get Category Cited by Year") //
        .icon("../../node.png") //
        .shortDescription("Get journals that cite all journals in the category for the JCR year\n") //
        .fullDescription("\t\t\t<p>The Cited Subject Category table lists journals that cite other journals in the subject category.</p>\n<p>Category Cited data contains:</p>\n<ul>\n<li>\n<p>Citing <b>Journal</b> with the link to WoS Journal API entity.<br /> Citing journals are sorted in descending order. At the top is the journal with the largest number of citations to the subject category.</p>\n</li>\n<li>\n<p><b>Cited journals</b>: The number of journals in the subject category.</p>\n</li>\n<li>\n<p><b>Cited year (all)</b>:  The total number of citations from the citing journal. This total includes the number shown under each year and the number in the &quot;Rest&quot;.</p>\n</li>\n<li>\n<p><b>Cited Year (10-year interval)</b>: The publication year of the cited articles.</p>\n</li>\n<li>\n<p><b>Cited Year (rest)</b>: All publication years of cited articles prior to the ten-year period defined. For example, if the cited years are 2013-2004, the Rest number will show the number of citations from the citing journal in 2012 to articles published in 2003 and earlier in journals in the subject category.</p>\n<p>Numbers in the &quot;All Journals&quot; are sums of the numbers for each year. &quot;All others&quot; refers to citing journals not listed by name.</p>\n<p>For detailed information, please visit <a href=\"http://jcr.help.clarivate.com/Content/cited-category-data.htm\">this page</a></p>\n</li>\n</ul>\n") //
        .sinceVersion(5, 12, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
        .model(model -> model. //
            parametersClass(GetCategoryCitedByYearNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("getCategoryCitedByYear", "GET /categories/{id}/cited/year/{year}");

    /**
     * Hands the prebuilt NODE to DefaultNodeFactory, which takes everything the node needs from
     * that description.
     */
    public GetCategoryCitedByYearNodeFactory() {
        super(NODE);
    }

}
