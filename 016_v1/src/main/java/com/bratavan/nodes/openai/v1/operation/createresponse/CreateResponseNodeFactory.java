/*
 * Defines a node that sends a POST request to the "/responses" path and puts the reply in a table.
 * The node's whole description is built once into a static DefaultNode: its name, icon, help text,
 * ports and model wiring. The node has one configuration input. Its outputs are declared in this
 * order: the result table, then a configuration output that passes the input through. Settings
 * come from CreateResponseNodeParameters. Configuration goes to HttpRequestNodeModel.configure,
 * and execution goes to the function that HttpRequestNodeModel.buildExecute returns for this
 * method and path.
 */
package com.bratavan.nodes.openai.v1.operation.createresponse;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CreateResponseNodeFactory extends DefaultNodeFactory {

    /**
     * Static and final, so every factory instance hands the same description object to the
     * superclass. The execute step binds the HTTP method and path here: changing "POST" or
     * "/responses" changes what request this node sends, while the parameters class supplies only
     * the body and result mapping.
     */
    private static final DefaultNode NODE = //
            DefaultNode.create() //
            .name("Create Response") //
            .icon("../../node.png") //
            .shortDescription("Create a model response")
            .fullDescription("""
                    			Creates a model response. Provide <a href="https://platform.openai.com/docs/guides/text">text</a> or
                    <a href="https://platform.openai.com/docs/guides/images">image</a> inputs to generate <a href="https://platform.openai.com/docs/guides/text">text</a>
                    or <a href="https://platform.openai.com/docs/guides/structured-outputs">JSON</a> outputs. Have the model call
                    your own <a href="https://platform.openai.com/docs/guides/function-calling">custom code</a> or use built-in
                    <a href="https://platform.openai.com/docs/guides/tools">tools</a> like <a href="https://platform.openai.com/docs/guides/tools-web-search">web search</a>
                    or <a href="https://platform.openai.com/docs/guides/tools-file-search">file search</a> to use your own data
                    as input for the model's response.
                    """) //
            .ports(
                    p -> p //
                            .addInputPort(//
                                    "Configuration Input", //
                                    "Configuration data.", //
                                    ConfigPortObject.TYPE //
                            ) //
                            .addOutputTable( //
                                    "Result", //
                                    "Result of the request depending on the selected <b>Result Format</b>."
                            ) //
                            .addOutputPort(//
                                    "Configuration Output", //
                                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                                    ConfigPortObject.TYPE //
                            ) //
            ) //
            .model(m -> m //
                    .parametersClass(CreateResponseNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel.buildExecute("POST", "/responses")) //
            ) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("createResponse", "POST /responses");

    /**
     * No state of its own; all behaviour comes from the shared NODE description passed to
     * DefaultNodeFactory.
     */
    public CreateResponseNodeFactory() {
        super(NODE);
    }
}
