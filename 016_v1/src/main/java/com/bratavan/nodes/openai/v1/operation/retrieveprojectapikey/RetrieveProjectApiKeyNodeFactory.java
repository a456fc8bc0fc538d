/*
 * Declares a KNIME node that sends a GET to /organization/projects/{project_id}/api_keys/{key_id}
 * and returns the reply as a result table. The static NODE takes a configuration port in and
 * passes it out again beside the table. It reads settings from RetrieveProjectApiKeyNodeParameters
 * and hands configure and execute to HttpRequestNodeModel, with the method and the two-placeholder
 * path.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveprojectapikey;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class RetrieveProjectApiKeyNodeFactory extends DefaultNodeFactory {

    /**
     * The placeholders {project_id} and {key_id} in the execute path must match the Param names
     * that RetrieveProjectApiKeyNodeParameters.getPathParams returns, so change them together.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Retrieve Project Api Key")
            .icon("../../node.png")
            .shortDescription("Retrieve project API key")
            .fullDescription("Retrieves an API key in the project.\n")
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
                    .parametersClass(RetrieveProjectApiKeyNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("GET", "/organization/projects/{project_id}/api_keys/{key_id}")))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("retrieve-project-api-key", "GET /organization/projects/{project_id}/api_keys/{key_id}")
            ;

    /**
     * Every instance shares the single static NODE built when the class loads.
     */
    public RetrieveProjectApiKeyNodeFactory() {
        super(NODE);
    }
}
