/*
 * Declares the workflow node that deletes one service account from one project over HTTP. A single
 * static node definition joins a configuration input, a result table and a configuration output.
 * It hands its settings to DeleteProjectServiceAccountNodeParameters and reuses
 * HttpRequestNodeModel for both configure and execute.
 */
package com.bratavan.nodes.openai.v1.operation.deleteprojectserviceaccount;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class DeleteProjectServiceAccountNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The {project_id} and
     * {service_account_id} placeholders in the path are the same names the parameters class
     * returns from getPathParams, so renaming one side means renaming the other.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Delete Project Service Account")
            .icon("../../node.png")
            .shortDescription("Delete project service account")
            .fullDescription("""
                    Deletes a service account from the project.
                    """)
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(DeleteProjectServiceAccountNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("DELETE", "/organization/projects/{project_id}/service_accounts/{service_account_id}")))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("delete-project-service-account", "DELETE /organization/projects/{project_id}/service_accounts/{service_account_id}");

    public DeleteProjectServiceAccountNodeFactory() {
        super(NODE);
    }
}
