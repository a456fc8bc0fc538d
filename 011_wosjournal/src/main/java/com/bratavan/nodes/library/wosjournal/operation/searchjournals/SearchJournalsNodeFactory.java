/*
 * Declares a KNIME node that searches journals through an HTTP GET request. The factory builds a
 * single static DefaultNode description and hands it to DefaultNodeFactory. That description holds
 * the name, icon, help text, ports and model hooks. The settings schema comes from
 * SearchJournalsNodeParameters, and configure and execute are delegated to static methods of
 * HttpRequestNodeModel. A configuration port object comes in on the only input. It is declared
 * again, with the same port type, as the second output, next to the result table, so that nodes
 * can be chained.
 */
package com.bratavan.nodes.library.wosjournal.operation.searchjournals;

import com.bratavan.nodes.library.wosjournal.HttpRequestNodeModel;
import com.bratavan.nodes.library.wosjournal.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class SearchJournalsNodeFactory extends DefaultNodeFactory {

    /**
     * The node description is built once, when the class is initialised, and every factory
     * instance shares it. The port order fixes the indices: the configuration input is input 0,
     * the result table is output 0 and the configuration output is output 1. The keywords repeat
     * the operation id and the HTTP method and path, so a search in the node repository also finds
     * the node by these terms.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Search Journals")
        .icon("../../node.png")
        .shortDescription("Search and filter across JCR Journals\n")
        .fullDescription("\t\t\t<p>The endpoint allows to search, filter, or browse across the Journals content.</p>\n" +
            "<p>The endpoint doesn't require any parameter to return results, although only main information for the first ten records sorted alphabetically will be retrieved.</p>\n" +
            "<p>To get comprehensive results, a set of parameters could be applied:</p>\n" +
            "<ul>\n" +
            "<li><tt>q</tt>: ISSN or title/publisher search</li>\n" +
            "<li><tt>edition</tt>: filter by journal edition</li>\n" +
            "<li><tt>categoryCode</tt>: filter by WoS journal category</li>\n" +
            "<li><tt>jcrYear</tt>: filter by Journal Citation Report Year (since 1997)</li>\n" +
            "<li><tt>jif</tt>: filter by Journal Impact Factor (JIF)</li>\n" +
            "<li><tt>jifPercentile</tt>: filter by Journal Impact Factor Percentile (0-100)</li>\n" +
            "<li><tt>jifQuartile</tt>: filter by Journal Impact Factor Rank Quartile</li>\n" +
            "<li><tt>jci</tt>: filter by Journal Citation Indicator (JCI)</li>\n" +
            "<li><tt>limit</tt>: set the limit of records on the page (1-50)</li>\n" +
            "<li><tt>page</tt>: set the result page</li>\n" +
            "</ul>\n" +
            "<p>By default, all the responses are sorted alphabetically, only in case of search the results will be sorted by relevance.</p>\n" +
            "<p>The response contains:</p>\n" +
            "<ul>\n" +
            "<li>Main information about the number of records found, page and limit</li>\n" +
            "<li>Journals unique ID (based on JCR abbreviated title)</li>\n" +
            "<li>API Link to Journal record</li>\n" +
            "<li>Journal title</li>\n" +
            "<li>Search matches with the found phrase <i><b>&lt;em&gt;</b></i> <i>highlighted</i> <i><b>&lt;/em&gt;</b></i> - only if parameter <tt>q</tt> is requested</li>\n" +
            "<li>Category information (unique ID, category name, and edition) - only if the parameter <tt>categoryCode</tt> or <tt>edition</tt> is requested</li>\n" +
            "<li>Link to the Journal Citation Report - only if parameter <tt>jcrYear</tt> is requested</li>\n" +
            "<li>Metrics information (Impact metrics) - only if parameter <tt>jif</tt> or <tt>jci</tt> is requested</li>\n" +
            "<li>Metrics information (Source metrics) - only if parameter <tt>jifPercentile</tt> is requested</li>\n" +
            "<li>Ranks information (JIF rank and quartile within the category) - only if parameter <tt>jifQuartile</tt> is requested</li>\n" +
            "</ul>\n")
        .sinceVersion(5, 12, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(SearchJournalsNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("searchJournals", "GET /journals")
;

    /**
     * Keeps no state of its own; each instance only passes the shared NODE to the superclass.
     */
    public SearchJournalsNodeFactory() {
        super(NODE);
    }
}
