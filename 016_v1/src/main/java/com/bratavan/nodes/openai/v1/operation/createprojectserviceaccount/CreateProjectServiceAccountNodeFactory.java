/*
 * Defines a node that sends a POST request to create a service account in a project, using the
 * shared HTTP request model. The node description is built once into a static NODE. A
 * configuration port comes in, and a result table plus the same configuration go out so that nodes
 * can be chained. Settings come from CreateProjectServiceAccountNodeParameters, which also
 * supplies the value for the path placeholder.
 */
package com.bratavan.nodes.openai.v1.operation.createprojectserviceaccount;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CreateProjectServiceAccountNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The {project_id}
     * placeholder in the path has the same name as the single path parameter the parameters class
     * returns. The keywords repeat the method and path so the node can be found by searching for
     * them.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Create Project Service Account")
            .icon("../../node.png")
            .shortDescription("Create project service account")
            .fullDescription("Creates a new service account in the project. This also returns an unredacted API key for the service account.\n")
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            )
            .model(model -> model
                    .parametersClass(CreateProjectServiceAccountNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute(
                            "POST", "/organization/projects/{project_id}/service_accounts"))
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[]{"create-project-service-account", "POST /organization/projects/{project_id}/service_accounts"});

    public CreateProjectServiceAccountNodeFactory() { super(NODE); }
}
