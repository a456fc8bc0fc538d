/*
 * Defines a KNIME node that lists glossaries by sending GET /v3/glossaries. Configuration data
 * enters on the single input port. The mapped response leaves as a table, and the same
 * configuration is passed to a second output so nodes can be chained. HttpRequestNodeModel handles
 * configure and execute, with the request built by ListMultilingualGlossariesNodeParameters: a GET
 * with no body, a JSON response type and the result mapper matching the selected format.
 */
package com.bratavan.nodes.deepl.v2.operation.listmultilingualglossaries;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ListMultilingualGlossariesNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every instance the constructor creates; the
     * keywords repeat the operation id and the route.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("List Multilingual Glossaries") //
        .icon("../../node.png") //
        .shortDescription("List all Glossaries") //
        .fullDescription("List all glossaries and their meta-information, but not the glossary entries.\n") //
        .sinceVersion(5, 9, 0) //
        .ports(
            ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as "
                        + "passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                    ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(ListMultilingualGlossariesNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute) //
        ) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords( //
            "listMultilingualGlossaries", //
            "GET /v3/glossaries"
        );

    public ListMultilingualGlossariesNodeFactory() {
        super(NODE);
    }

}
