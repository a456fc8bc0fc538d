/*
 * Defines the KNIME node that sends a POST to change one user's entry within one project. It takes
 * a configuration port object in and emits a result table, plus the same configuration again so
 * that nodes can be chained. The node description is built once in a static field and uses
 * ModifyProjectUserNodeParameters for its settings. Configure and execute are delegated to
 * HttpRequestNodeModel.
 */
package com.bratavan.nodes.openai.v1.operation.modifyprojectuser;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ModifyProjectUserNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every instance. The {project_id} and {user_id}
     * placeholders in the execute path must match the names that
     * ModifyProjectUserNodeParameters.getPathParams returns.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Modify Project User") //
            .icon("../../node.png") //
            .shortDescription("Modify project user") //
            .fullDescription("Modifies a user's role in the project.\n") //
            .ports(ports -> ports //
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                .addOutputTable("Result","Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as "
                    + "passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
            .model(model -> model //
                .parametersClass(ModifyProjectUserNodeParameters.class) //
                .configure(HttpRequestNodeModel::configure) //
                .execute(HttpRequestNodeModel.buildExecute("POST", "/organization/projects/{project_id}/users/{user_id}"))) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("modify-project-user", "POST /organization/projects/{project_id}/users/{user_id}");


    /**
     * Hands the shared node definition to the DefaultNodeFactory base.
     */
    public ModifyProjectUserNodeFactory() {
        super(NODE);
    }

}
