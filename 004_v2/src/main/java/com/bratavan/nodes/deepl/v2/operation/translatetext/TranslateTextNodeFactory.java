/*
 * Declares the Translate Text node as one fixed DefaultNode definition and passes it to the
 * framework through the constructor. The node takes a configuration port in, emits a result table
 * and passes the configuration on. It leaves configure and execute to the shared
 * HttpRequestNodeModel, so the request it sends comes from TranslateTextNodeParameters.
 */
package com.bratavan.nodes.deepl.v2.operation.translatetext;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class TranslateTextNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by every factory instance. Output ports are numbered in
     * the order added, so the table is output 0 and the configuration passthrough output 1. The
     * 128 KiB limit in the description is only text; nothing here measures the body.
     */
    private static final DefaultNode NODE = //
        DefaultNode.create() //
                .name("Translate Text") //
                .icon("../../node.png") //
                .shortDescription("Request Translation") //
                .fullDescription("""
                        \t\t\t<p>The translate function.</p>
                        <p>The total request body size must not exceed 128 KiB (128 · 1024 bytes). Please split up your text into multiple
                        calls if it exceeds this limit.</p>
                        """) //
                .sinceVersion(5, 9, 0) //
                .ports(ports -> ports //
                        .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                        .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                        .addOutputPort("Configuration Output",
                                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                ConfigPortObject.TYPE)) //
                .model(model -> model //
                        .parametersClass(TranslateTextNodeParameters.class) //
                        .configure(HttpRequestNodeModel::configure) //
                        .execute(HttpRequestNodeModel::execute)) //
                .nodeType(NodeFactory.NodeType.Other) //
                .keywords("translateText", "POST /v2/translate") //
        ;

    /**
     * Every instance wraps the same static NODE, so creating factories repeatedly rebuilds
     * nothing.
     */
    public TranslateTextNodeFactory() {
        super(NODE);
    }
}
