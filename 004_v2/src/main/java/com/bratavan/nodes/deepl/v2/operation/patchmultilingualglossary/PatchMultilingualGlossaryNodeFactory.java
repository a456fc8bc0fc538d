/*
 * Registers a KNIME node that sends a PATCH request to /v3/glossaries/{glossary_id}, all described
 * by one static DefaultNode. The node takes a configuration port in. It puts out a result table
 * and a passthrough copy of that configuration. Configure and execute are both handed to the
 * shared HttpRequestNodeModel, which builds the request from
 * PatchMultilingualGlossaryNodeParameters.
 */
package com.bratavan.nodes.deepl.v2.operation.patchmultilingualglossary;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class PatchMultilingualGlossaryNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords hold the
     * operation id and the HTTP route as search terms for the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Patch Multilingual Glossary")
        .icon("../../node.png")
        .shortDescription("Edit glossary details")
        .fullDescription("Edit glossary details, such as name or a dictionary for a source and target language.\n")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(PatchMultilingualGlossaryNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("patchMultilingualGlossary", "PATCH /v3/glossaries/{glossary_id}");

    public PatchMultilingualGlossaryNodeFactory() {
        // Passes the shared description to DefaultNodeFactory, so every instance of this factory
        // describes the same node.
        super(NODE);
    }
}
