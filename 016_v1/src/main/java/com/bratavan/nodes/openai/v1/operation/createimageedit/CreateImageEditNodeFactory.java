/*
 * Defines the node that sends a POST to the image-edits path and returns the result as a table,
 * with the configuration passed through. Its ports and configure step are the same as the
 * image-generation node, and only the name, description, parameters class, path and keywords
 * differ. The node is built once as a static DefaultNode, which the constructor passes on.
 * Execution goes through HttpRequestNodeModel.buildExecute, which receives the HTTP method and the
 * relative path.
 */
package com.bratavan.nodes.openai.v1.operation.createimageedit;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CreateImageEditNodeFactory extends DefaultNodeFactory {

    /**
     * Built at class load. The execute step is bound to POST and "/images/edits", and the
     * parameters come from CreateImageEditNodeParameters.
     */
    private static final DefaultNode NODE = DefaultNode //
        .create() //
        .name("Create Image Edit") //
        .icon("../../node.png") //
        .shortDescription("Create image edit") //
        .fullDescription("Creates an edited or extended image given one or more source images and a prompt. This endpoint only supports <tt>gpt-image-1</tt> and <tt>dall-e-2</tt>.\n") //
        .ports( //
            ports -> ports //
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE) //
        ) //
        .model( //
            model -> model //
                .parametersClass(CreateImageEditNodeParameters.class) //
                .configure(HttpRequestNodeModel::configure) //
                .execute(HttpRequestNodeModel.buildExecute("POST", "/images/edits")) //
        ) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("createImageEdit", "POST /images/edits");

    /**
     * Only hands the shared static node definition to DefaultNodeFactory; no state is created per
     * instance.
     */
    public CreateImageEditNodeFactory() {
        super(NODE);
    }

}
