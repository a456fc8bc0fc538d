/*
 * Defines one KNIME node for the GET /nonserial/title request and hands it to DefaultNodeFactory.
 * The node takes a configuration port, emits a result table, and passes the same configuration on.
 * Settings come from NonserialTitleSearchNodeParameters, and HttpRequestNodeModel supplies both
 * the configure and execute steps.
 */
package com.bratavan.nodes.library.scopus.operation.nonserialtitlesearch;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class NonserialTitleSearchNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. Port order fixes the
     * indices: the result table is output 0 and the configuration passthrough is output 1. The
     * keyword nonserialTitleSearch is the same operation id the parameters class uses to look up
     * extension response mappers.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Nonserial Title Search") //
        .icon("../../node.png") //
        .shortDescription("Search nonserial (book / book series) title metadata\n") //
        .fullDescription(
            "Search for book and book-series title metadata by title, ISBN, or subject.\n") //
        .sinceVersion(5, 12, 0) //
        .ports(p -> p //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the "
                + "input port; it is provided as passthrough for sequentially chaining nodes to declutter your "
                + "workflow connections).", ConfigPortObject.TYPE)) //
        .model(m -> m //
                    .parametersClass(NonserialTitleSearchNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("nonserialTitleSearch", "GET /nonserial/title");

    /**
     * No-arg constructor that registers the shared NODE definition.
     */
    public NonserialTitleSearchNodeFactory() {
        super(NODE);
    }

}
