/*
 * Defines the Update Project Rate Limits node declaratively. The node takes one configuration
 * input and produces a result table plus a configuration passthrough output. Its settings come
 * from UpdateProjectRateLimitsNodeParameters. HttpRequestNodeModel supplies the configure step and
 * a handler built by buildExecute for a POST to a path template with two placeholders, project_id
 * and rate_limit_id.
 */
package com.bratavan.nodes.openai.v1.operation.updateprojectratelimits;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class UpdateProjectRateLimitsNodeFactory extends DefaultNodeFactory {

    private static final DefaultNode NODE = DefaultNode.create()
        .name("Update Project Rate Limits")
        .icon("../../node.png")
        .shortDescription("Modify project rate limit")
        .fullDescription("Updates a project rate limit.\n")
        .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(model -> model.parametersClass(UpdateProjectRateLimitsNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("POST", "/organization/projects/{project_id}/rate_limits/{rate_limit_id}"))
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("update-project-rate-limits", "POST /organization/projects/{project_id}/rate_limits/{rate_limit_id}");

    /**
     * The framework instantiates the factory through this constructor. Every instance passes the
     * single static NODE definition to the superclass, so the node's ports, model wiring and
     * keywords are fixed at class load.
     */
    public UpdateProjectRateLimitsNodeFactory() {
        super(NODE);
    }
}
