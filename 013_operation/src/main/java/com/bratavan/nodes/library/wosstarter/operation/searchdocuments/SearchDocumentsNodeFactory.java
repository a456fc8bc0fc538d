/*
 * Declares the node that sends a GET request to the /documents endpoint, with the request
 * described by SearchDocumentsNodeParameters. The static NODE description wires one configuration
 * input port to a result table and to a configuration output that passes the input through.
 * Configure and execute go to the shared static methods of HttpRequestNodeModel, which are given
 * the parameters class named here. The factory's only job is to hand this description to its
 * superclass.
 */
package com.bratavan.nodes.library.wosstarter.operation.searchdocuments;

import com.bratavan.nodes.library.wosstarter.HttpRequestNodeModel;
import com.bratavan.nodes.library.wosstarter.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class SearchDocumentsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and reused by every factory instance. The result table's
     * columns depend on the chosen result format, while the second output carries the unchanged
     * configuration object.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Search Documents")
            .icon("../../node.png")
            .shortDescription("Query Web of Science documents\n")
            .fullDescription(
                    "The endpoint allows to search, filter, or browse across the Web of Science document content by using <a href=\"https://webofscience.help.clarivate.com/en-us/Content/advanced-search.html\">advanced search query builder</a>.\n")
            .sinceVersion(5, 12, 0)
            .ports(ports -> ports.addInputPort("Configuration Input",
                    "Configuration data.",
                    ConfigPortObject.TYPE)
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(SearchDocumentsNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("searchDocuments", "GET /documents");

    public SearchDocumentsNodeFactory() {
        super(NODE);
    }

}
