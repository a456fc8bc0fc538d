/*
 * Registers the Serial Title Search node: a configuration port comes in, and a result table and
 * the same configuration port go out. The node's settings are defined by
 * SerialTitleSearchNodeParameters, and both configure and execute are handed to the shared
 * HttpRequestNodeModel, so this file supplies only the node's metadata and wiring.
 */
package com.bratavan.nodes.library.scopus.operation.serialtitlesearch;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class SerialTitleSearchNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The order of the
     * addInputPort, addOutputTable and addOutputPort calls fixes the port order, so the
     * passthrough configuration output comes after the result table.
     */
    private static final DefaultNode NODE = DefaultNode
            .create()
            .name("Serial Title Search")
            .icon("../../node.png")
            .shortDescription("Search serial title metadata\n")
            .fullDescription("Search for journal / serial title metadata by title, ISSN, or subject.\n")
            .sinceVersion(5, 12, 0)
            .ports(
                    p -> p
                            .addInputPort("Configuration Input",
                                    "Configuration data.",
                                    ConfigPortObject.TYPE)
                            .addOutputTable("Result",
                                    "Result of the request depending on the selected <b>Result Format</b>.")
                            .addOutputPort("Configuration Output",
                                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                    ConfigPortObject.TYPE))
            .model(
                    m -> m
                            .parametersClass(SerialTitleSearchNodeParameters.class)
                            .configure(HttpRequestNodeModel::configure)
                            .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[]{"serialTitleSearch", "GET /serial/title"});

    /**
     * Passes the prebuilt node description to DefaultNodeFactory; no state is created per
     * instance.
     */
    public SerialTitleSearchNodeFactory() {
        super(NODE);
    }
}
