/*
 * Declares the List Project Users node: a configuration port comes in, and a result table plus the
 * same configuration go out. Settings come from ListProjectUsersNodeParameters, and both configure
 * and execute are handed to HttpRequestNodeModel for a GET on the project users path.
 */
package com.bratavan.nodes.openai.v1.operation.listprojectusers;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ListProjectUsersNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The {project_id}
     * placeholder in the path has the same name as the Param that
     * ListProjectUsersNodeParameters.getPathParams returns, so renaming one means renaming the
     * other.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("List Project Users")
        .icon("../../node.png")
        .shortDescription("List project users")
        .fullDescription("""
            Returns a list of users in the project.
            """)
        .ports(p -> p
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(b -> b
            .parametersClass(ListProjectUsersNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute(
                        "GET",
                        "/organization/projects/{project_id}/users"
                )
            )
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("list-project-users", "GET /organization/projects/{project_id}/users");


    public ListProjectUsersNodeFactory() {
        super(NODE);
    }
}
