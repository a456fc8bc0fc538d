/*
 * Defines a KNIME node that fetches one glossary's metadata with a GET request and emits it as a
 * table. Configure and execute run in the shared HTTP request model, using the request built by
 * GetGlossaryNodeParameters. The configuration object on the input port is passed through
 * unchanged so request nodes can be chained.
 */
package com.bratavan.nodes.deepl.v2.operation.getglossary;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node Factory.
 */
public final class GetGlossaryNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and reused by every instance of this factory.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Glossary")
        .icon("../../node.png")
        .shortDescription("Retrieve Glossary Details")
        .fullDescription("""
			Retrieve meta information for a single glossary, omitting the glossary entries.
			""")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(GetGlossaryNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)
        )
        .nodeType(NodeType.Other)
        .keywords("getGlossary", "GET /v2/glossaries/{glossary_id}");

    /**
     * Constructor.
     */
    public GetGlossaryNodeFactory() {
        super(NODE);
    }

}
