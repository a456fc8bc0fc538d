/*
 * Declares the Create Glossary node by building one node description and passing it to the base
 * factory. The description has a configuration input, a result table and a passthrough
 * configuration output. Its settings come from the glossary parameters class, and configure and
 * execute are both routed to the shared static methods of the HTTP request model.
 */
package com.bratavan.nodes.deepl.v2.operation.createglossary;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

// this is the factory class of the node (instantiates the dialog and the model)
public final class CreateGlossaryNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads, so every factory instance shares this one description. The
     * keywords list the operation id and the HTTP method and path the node calls.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Create Glossary")
            .icon("../../node.png")
            .shortDescription("Create a Glossary")
            .fullDescription("\n")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                    // Configuration Input
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    // Result
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    // Configuration Output
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            )
            .model(model -> model
                    .parametersClass(CreateGlossaryNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[] {"createGlossary", "POST /v2/glossaries"});

    // constructor for factory
    public CreateGlossaryNodeFactory() {
        // Each constructor call passes the same static description, so no instance carries state
        // of its own.
        super(NODE);
    }
}
