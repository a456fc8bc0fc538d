/*
 * Declares the "Get Multilingual Glossary Entries" node, which lists the entries of one glossary
 * for a chosen language pair. The node is described once in a static DefaultNode, and the
 * constructor hands it to the superclass. It takes a config-port input and produces a result table
 * followed by a config-port output. Both configure and execute are delegated to
 * HttpRequestNodeModel. That model works from GetMultilingualGlossaryEntriesNodeParameters, which
 * supplies the request and the response mapping.
 */
package com.bratavan.nodes.deepl.v2.operation.getmultilingualglossaryentries;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Get Multilingual Glossary Entries" node.
 *
 */

@SuppressWarnings("restriction")
public final class GetMultilingualGlossaryEntriesNodeFactory extends DefaultNodeFactory {

    /**
     * Created once when the class loads and shared by every factory instance. The keywords let the
     * node be found by its operation id or by its HTTP method and path.
     */
    private final static DefaultNode NODE = DefaultNode //
        .create() //
        .name("Get Multilingual Glossary Entries") //
        .icon("../../node.png") //
        .shortDescription("Retrieve Glossary Entries") //
        .fullDescription("List the entries of a single glossary in tsv format.\n") //
        .sinceVersion(5, 9, 0)
        .ports( //
            ports -> { //
                ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE);
                ports.addOutputTable("Result",
                    "Result of the request depending on the selected <b>Result Format</b>.");
                // Declared after the table, so the configuration port is output 1 and the result
                // table is output 0.
                ports.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE);
            }) //
        .model( //
            model -> model //
                .parametersClass(GetMultilingualGlossaryEntriesNodeParameters.class) //
                .configure(HttpRequestNodeModel::configure) //
                .execute(HttpRequestNodeModel::execute) //
        ) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords( //
            "getMultilingualGlossaryEntries", //
            "GET /v3/glossaries/{glossary_id}/entries" //
        );

    /**
     * Takes no arguments, because all node behaviour is fixed in the shared NODE.
     */
    public GetMultilingualGlossaryEntriesNodeFactory() {
        super(NODE);
    }

}
