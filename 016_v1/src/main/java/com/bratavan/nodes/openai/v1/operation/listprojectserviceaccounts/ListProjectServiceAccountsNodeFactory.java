/*
 * Declares a KNIME node that sends a GET request to
 * /organization/projects/{project_id}/service_accounts and maps the reply to a table. A static
 * DefaultNode fixes the ports: configuration in, then a result table and the passthrough
 * configuration out. It takes its settings from ListProjectServiceAccountsNodeParameters and
 * delegates configure and execute to HttpRequestNodeModel. The parameters class supplies a path
 * parameter named project_id to match the {project_id} placeholder in the path.
 */
package com.bratavan.nodes.openai.v1.operation.listprojectserviceaccounts;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ListProjectServiceAccountsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by every instance. The path template keeps {project_id}
     * as literal text here, and the keywords repeat the method and path so the node can be found
     * by its endpoint.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("List Project Service Accounts")
        .icon("../../node.png")
        .shortDescription("List project service accounts")
        .fullDescription("Returns a list of service accounts in the project.\n")
        .ports(p -> p
            .addInputPort(
                "Configuration Input",
                "Configuration data.",
                ConfigPortObject.TYPE
            )
            .addOutputTable(
                "Result",
                "Result of the request depending on the selected <b>Result Format</b>."
            )
            .addOutputPort(
                "Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as " +
                "passthrough for sequentially chaining nodes to declutter your workflow " +
                "connections).",
                ConfigPortObject.TYPE
            )
        )
        .model(m -> m
            .parametersClass(ListProjectServiceAccountsNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("GET", "/organization/projects/{project_id}/service_accounts"))
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("list-project-service-accounts", "GET /organization/projects/{project_id}/service_accounts")
        ;

    /**
     * Passes the shared NODE definition to DefaultNodeFactory; instances hold no state of their
     * own.
     */
    public ListProjectServiceAccountsNodeFactory () {
        super(NODE);
    }
}
