/*
 * Declares the "Delete Model" node by building one static node definition and handing it to the
 * framework's generic factory. The definition takes a configuration port object in and returns a
 * result table plus the same configuration port out. Settings come from DeleteModelNodeParameters,
 * and both configure and execute go to HttpRequestNodeModel, with execute bound to a DELETE
 * request on the /models/{model} path.
 */
package com.bratavan.nodes.openai.v1.operation.deletemodel;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public class DeleteModelNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance; the keywords repeat
     * the operation name and HTTP route so the node can be found by either.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Delete Model") //
            .icon("../../node.png") //
            .shortDescription("Delete a fine-tuned model") //
            .fullDescription("Delete a fine-tuned model. You must have the Owner role in your organization to delete a model.\n") //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)) //
            .model(model -> model.parametersClass(DeleteModelNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel.buildExecute("DELETE", "/models/{model}"))) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords(new String[] { "deleteModel", "DELETE /models/{model}" });

    /**
     * The no-argument constructor lets the framework create the factory, and it only passes on the
     * prebuilt definition.
     */
    public DeleteModelNodeFactory() {
        super(NODE);
    }

}
