/*
 * Declares a KNIME node that sends a GET request to /organization/projects and turns the reply
 * into a table. A static DefaultNode fixes the ports: configuration in, then a result table and
 * the unchanged configuration out. It reads its settings from ListProjectsNodeParameters and hands
 * both configure and execute to HttpRequestNodeModel.
 */
package com.bratavan.nodes.openai.v1.operation.listprojects;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ListProjectsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every instance of this factory. The execute
     * step is bound here to the GET method and endpoint path, while query settings come from the
     * parameters class.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("List Projects")
        .icon("../../node.png")
        .shortDescription("List projects")
        .fullDescription("Returns a list of projects.\n")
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
            .parametersClass(ListProjectsNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("GET", "/organization/projects"))
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("list-projects", "GET /organization/projects")
        ;

    /**
     * Passes the shared NODE definition to DefaultNodeFactory, so nothing is set up per instance.
     */
    public ListProjectsNodeFactory () {
        super(NODE);
    }
}
