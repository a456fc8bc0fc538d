/*
 * Defines the node that sends a POST to the image-generation path and turns the reply into a
 * table. The whole node description is built once into a static DefaultNode, and the public
 * constructor hands it to DefaultNodeFactory. At run time the shared HttpRequestNodeModel does the
 * configure and execute steps. CreateImageNodeParameters supplies the request body and chooses how
 * the response is mapped.
 */
package com.bratavan.nodes.openai.v1.operation.createimage;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CreateImageNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The ports are a
     * configuration input, a result table, and a configuration output that passes the input
     * through unchanged. The keywords hold both the operation name and the method with its path,
     * so a search for either finds the node.
     */
    private static final DefaultNode NODE = DefaultNode //
        .create() //
        .name("Create Image") //
        .icon("../../node.png") //
        .shortDescription("Create image") //
        .fullDescription("Creates an image given a prompt. <a href=\"https://platform.openai.com/docs/guides/images\">Learn more</a>.\n") //
        .ports( //
            ports -> ports //
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE) //
        ) //
        .model( //
            model -> model //
                .parametersClass(CreateImageNodeParameters.class) //
                .configure(HttpRequestNodeModel::configure) //
                .execute(HttpRequestNodeModel.buildExecute("POST", "/images/generations")) //
        ) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("createImage", "POST /images/generations");

    /**
     * Takes no arguments and only passes the prebuilt static node to the superclass.
     */
    public CreateImageNodeFactory() {
        super(NODE);
    }

}
