/*
 * Declares a KNIME node that sends a GET to /organization/projects/{project_id} and returns the
 * reply as a table. The static NODE takes a configuration port in and passes it out again beside
 * the result table. It reads its settings from RetrieveProjectNodeParameters and hands configure
 * and execute to HttpRequestNodeModel, with execute built from the method and the path template.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveproject;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class RetrieveProjectNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads. The {project_id} placeholder in the execute path must match
     * the Param name that RetrieveProjectNodeParameters.getPathParams returns.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Retrieve Project")
            .icon("../../node.png")
            .shortDescription("Retrieve project")
            .fullDescription("Retrieves a project.\n")
            .ports(p -> p
                    .addInputPort("Configuration Input",
                            "Configuration data.",
                            ConfigPortObject.TYPE)
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(m -> m
                    .parametersClass(RetrieveProjectNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("GET", "/organization/projects/{project_id}")))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("retrieve-project", "GET /organization/projects/{project_id}")
            ;

    /**
     * Every instance is created from the same static NODE, so the factory holds no state of its
     * own.
     */
    public RetrieveProjectNodeFactory() {
        super(NODE);
    }
}
