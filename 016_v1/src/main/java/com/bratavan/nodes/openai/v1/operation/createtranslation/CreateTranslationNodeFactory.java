/*
 * Declares a KNIME node that sends a POST request to /audio/translations. A static DefaultNode
 * definition names the node and declares its ports: a configuration input, a result table, and a
 * passthrough configuration output. It binds CreateTranslationNodeParameters as the node's
 * settings and hands configure and execute to HttpRequestNodeModel. The public constructor passes
 * this one shared definition to DefaultNodeFactory.
 */
package com.bratavan.nodes.openai.v1.operation.createtranslation;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CreateTranslationNodeFactory extends DefaultNodeFactory  {

    /**
     * Built once when the class loads and shared by every factory instance; the execute step is
     * fixed to the POST method and the /audio/translations path, while the request fields come
     * from the parameters class.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Create Translation")
            .icon("../../node.png")
            .shortDescription("Create translation")
            .fullDescription(
                """
                Translates audio into English.
                """
            )
            .ports(
                ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", """
                            Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).""", ConfigPortObject.TYPE)
            )
            .model(model -> model.parametersClass(CreateTranslationNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("POST", "/audio/translations")))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("createTranslation", "POST /audio/translations");

    /**
     * Takes no arguments, since the whole node definition lives in the static NODE.
     */
    public CreateTranslationNodeFactory() {
        super(NODE);
    }
}
