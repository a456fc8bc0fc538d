/*
 * Registers the 'Cases Search List' node, whose descriptions present it as a full-text case search
 * driven by query parameters such as text, start_date and end_date. It takes a configuration port,
 * emits a result table and sends the configuration on through a second output port.
 * CasesSearchListNodeParameters holds the settings, and HttpRequestNodeModel supplies the
 * configure and execute steps.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casessearchlist;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the 'Cases Search List' operation.
 */
public final class CasesSearchListNodeFactory extends DefaultNodeFactory {

    /**
     * Built once per class load and shared by all factory instances. The keywords pair the
     * operation id with the GET route on /api/cases/search/, so either one finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()

        .name("Cases Search List")
        .icon("../../node.png")
        .shortDescription("Full-text search for cases via Elasticsearch.")
        .fullDescription("\t\t\tRequires the <tt>text</tt> query parameter. Returns highlighted snippets by default;\n"
            + "use <tt>return_text=1</tt> to include the full text. Supports date range filtering\n"
            + "with <tt>start_date</tt> and <tt>end_date</tt>, and facet filtering (e.g. <tt>court</tt>, <tt>decision_type</tt>).\n")
        .sinceVersion(5, 9, 0)

        .ports(p -> p
            .addInputPort("Configuration Input",
                "Configuration data.",
                ConfigPortObject.TYPE)
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                """
                Configuration data (this is the same as the input port; it is provided as \
                passthrough for sequentially chaining nodes to declutter your workflow connections).""",
                ConfigPortObject.TYPE)
        )

        .model(m -> m.parametersClass(CasesSearchListNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //

        .nodeType(NodeFactory.NodeType.Other)
        .keywords("api_cases_search_list", "GET /api/cases/search/");

    /**
     * Takes no arguments, because everything the node needs is in the static NODE.
     */
    public CasesSearchListNodeFactory() {
        super(NODE);
    }
}
