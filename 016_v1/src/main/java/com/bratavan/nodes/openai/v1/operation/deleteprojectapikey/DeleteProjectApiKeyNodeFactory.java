/*
 * Declares the "Delete Project Api Key" node as one static definition passed to the generic
 * framework factory. It reads a configuration port object, writes a result table, and passes the
 * configuration through unchanged on a second output for chaining.
 * DeleteProjectApiKeyNodeParameters supplies the settings, and HttpRequestNodeModel handles
 * configure and execute, with execute bound to a DELETE on a path that contains both a project
 * placeholder and a key placeholder.
 */
package com.bratavan.nodes.openai.v1.operation.deleteprojectapikey;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public class DeleteProjectApiKeyNodeFactory extends DefaultNodeFactory {

    /**
     * Created once per class load and reused by every factory instance; the two placeholder names
     * in the path must match the Param names that the parameters class returns from getPathParams.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Delete Project Api Key") //
            .icon("../../node.png") //
            .shortDescription("Delete project API key") //
            .fullDescription("Deletes an API key from the project.\n") //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)) //
            .model(model -> model.parametersClass(DeleteProjectApiKeyNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel.buildExecute("DELETE",
                            "/organization/projects/{project_id}/api_keys/{key_id}"))) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords(new String[] { "delete-project-api-key",
                    "DELETE /organization/projects/{project_id}/api_keys/{key_id}" });

    /**
     * Only passes on the shared definition, so every instance describes the same node.
     */
    public DeleteProjectApiKeyNodeFactory() {
        super(NODE);
    }

}
