/*
 * Defines the "Create Multilingual Glossary" node, which sends a POST to /v3/glossaries. The
 * static NODE definition gives one configuration input port, a result table and a configuration
 * output port. Settings come from CreateMultilingualGlossaryNodeParameters, and the configure and
 * execute steps use the shared HttpRequestNodeModel handlers. The constructor only hands NODE to
 * DefaultNodeFactory.
 */
package com.bratavan.nodes.deepl.v2.operation.createmultilingualglossary;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Holds no state of its own; the whole node comes from the static DefaultNode definition, so all
 * instances share one definition.
 */
public final class CreateMultilingualGlossaryNodeFactory
        extends DefaultNodeFactory {

    /**
     * The node's definition.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Create Multilingual Glossary") //
            .icon("../../node.png") //
            .shortDescription("Create a Glossary") //
            .fullDescription("\n") //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.",
                            ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>." ) //
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(CreateMultilingualGlossaryNodeParameters.class
                    ) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("createMultilingualGlossary", "POST /v3/glossaries") //
            ;

    /**
     * Constructor.
     */
    public CreateMultilingualGlossaryNodeFactory() {
        // The same static NODE instance is passed on every construction, so the definition is
        // built once per class load.
        super(NODE);
    }

}
