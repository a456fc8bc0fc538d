/*
 * Defines the node for the laws full-text search GET operation by building one DefaultNode
 * description and handing it to the KNIME factory base class. The description wires a
 * configuration input port, a result table and a configuration passthrough port. It delegates
 * configure and execute to the shared HttpRequestNodeModel, with LawsSearchListNodeParameters as
 * the settings class.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawssearchlist;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class LawsSearchListNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keyword
     * api_laws_search_list is the same operation id that the parameters class uses to look up
     * extra response mappers.
     */
    private static final DefaultNode NODE =
        DefaultNode.create()
            .name("Laws Search List")
            .icon("../../node.png")
            .shortDescription(
                "Full-text search for law sections via Elasticsearch.")
            .fullDescription("""
			Requires the <tt>text</tt> query parameter. Returns highlighted snippets by default;
use <tt>return_text=1</tt> to include the full text. Supports date range filtering
with <tt>start_date</tt> and <tt>end_date</tt>, and facet filtering (e.g. <tt>book_code</tt>).
""")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                .addInputPort("Configuration Input",
                    "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result",
                    "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE))
            .model(model -> model
                .parametersClass(LawsSearchListNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(
                "api_laws_search_list",
                "GET /api/laws/search/");

    /** Default constructor. */
    public LawsSearchListNodeFactory() {
        // The base class receives the finished description, and this factory adds no behaviour of
        // its own.
        super(NODE);
    }
}
