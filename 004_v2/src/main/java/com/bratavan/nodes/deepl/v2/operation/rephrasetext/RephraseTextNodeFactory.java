/*
 * Registers the KNIME node for POST /v2/write/rephrase, described by one static DefaultNode. It
 * has a configuration input, a result table and a passthrough copy of the configuration. Configure
 * and execute are handled by the shared HttpRequestNodeModel using RephraseTextNodeParameters.
 */
package com.bratavan.nodes.deepl.v2.operation.rephrasetext;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class RephraseTextNodeFactory extends DefaultNodeFactory {

    private static final DefaultNode NODE = DefaultNode.create()
        .name("Rephrase Text")
        .icon("../../node.png")
        .shortDescription("Request text improvement")
        .fullDescription("\n")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(RephraseTextNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("rephraseText", "POST /v2/write/rephrase");

    public RephraseTextNodeFactory() {
        // Every instance wraps the same static description built when the class loads.
        super(NODE);
    }
}
