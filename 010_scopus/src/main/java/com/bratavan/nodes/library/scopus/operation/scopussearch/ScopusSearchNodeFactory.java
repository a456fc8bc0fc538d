/*
 * Registers a KNIME node that sends a GET request to the /search/scopus path and turns the
 * response into a table. It declares three ports: a configuration input, a result table, and a
 * configuration output of the same port type for chaining nodes. Building and checking the request
 * is left to ScopusSearchNodeParameters. HttpRequestNodeModel supplies the configure and execute
 * steps.
 */
package com.bratavan.nodes.library.scopus.operation.scopussearch;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ScopusSearchNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The model block ties
     * the settings class to the shared HttpRequestNodeModel configure and execute methods, so this
     * class holds no request logic of its own.
     */
    private static final DefaultNode NODE = DefaultNode
            .create()
            .name("Scopus Search")
            .icon("../../node.png")
            .shortDescription("""
                Scopus Search
                """)
            .fullDescription("""
            \t\t\tBoolean search against the Scopus abstracts cluster. Scopus covers
            50+ million abstracts from 20,500+ peer-reviewed titles.
            """)
            .sinceVersion(5, 12, 0)
            .ports(
                    ports -> ports
                            .addInputPort(
                                    "Configuration Input",
                                    "Configuration data.",
                                    ConfigPortObject.TYPE)
                            .addOutputTable(
                                    "Result",
                                    "Result of the request depending on the selected <b>Result Format</b>.")
                            .addOutputPort(
                                    "Configuration Output",
                                    "Configuration data (this is the same as the input port; it is provided as passthrough"
                                            + " for sequentially chaining nodes to declutter your workflow connections).",
                                    ConfigPortObject.TYPE))
            .model(
                    model -> model
                            .parametersClass(ScopusSearchNodeParameters.class)
                            .configure(HttpRequestNodeModel::configure)
                            .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("scopusSearch", "GET /search/scopus");

    /**
     * KNIME creates the factory through this no-argument constructor, which only hands the
     * prebuilt NODE definition to DefaultNodeFactory.
     */
    public ScopusSearchNodeFactory() {
        super(NODE);
    }
}
