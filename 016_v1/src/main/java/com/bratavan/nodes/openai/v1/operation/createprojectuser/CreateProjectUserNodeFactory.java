/*
 * Defines a node that sends a POST request to add a user to a project, using the shared HTTP
 * request model. The node is described once in a static NODE, with a configuration input, a result
 * table and a pass-through configuration output. Its settings and path value come from
 * CreateProjectUserNodeParameters.
 */
package com.bratavan.nodes.openai.v1.operation.createprojectuser;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CreateProjectUserNodeFactory extends DefaultNodeFactory {

    /**
     * Shared by all factory instances. The {project_id} placeholder has the same name as the one
     * path parameter that the parameters class supplies. The keywords hold the operation name and
     * the method with its path, so searches for either find the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Create Project User")
            .icon("../../node.png")
            .shortDescription("Create project user")
            .fullDescription("Adds a user to the project. Users must already be members of the organization to be added to a project.\n")
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            )
            .model(model -> model
                    .parametersClass(CreateProjectUserNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute(
                            "POST", "/organization/projects/{project_id}/users"))
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[]{"create-project-user", "POST /organization/projects/{project_id}/users"});

    public CreateProjectUserNodeFactory() { super(NODE); }
}
