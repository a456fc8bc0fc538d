/*
 * Declares the workflow node that removes one user from one project with an HTTP DELETE. A single
 * static definition sets the name, the ports and the path template. It wires
 * DeleteProjectUserNodeParameters to the shared configure and execute steps of
 * HttpRequestNodeModel, and the constructor passes that definition to the base factory.
 */
package com.bratavan.nodes.openai.v1.operation.deleteprojectuser;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class DeleteProjectUserNodeFactory extends DefaultNodeFactory {

    /**
     * Built once per class load and shared by every instance. The {project_id} and {user_id}
     * placeholders must keep the same names that DeleteProjectUserNodeParameters returns from
     * getPathParams.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Delete Project User")
            .icon("../../node.png")
            .shortDescription("Delete project user")
            .fullDescription("""
                    Deletes a user from the project.
                    """)
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(DeleteProjectUserNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("DELETE", "/organization/projects/{project_id}/users/{user_id}")))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("delete-project-user", "DELETE /organization/projects/{project_id}/users/{user_id}");

    public DeleteProjectUserNodeFactory() {
        super(NODE);
    }
}
