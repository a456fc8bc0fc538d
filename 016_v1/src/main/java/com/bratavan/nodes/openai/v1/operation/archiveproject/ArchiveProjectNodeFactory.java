/*
 * Defines the node that archives a project by sending a POST to the organization project archive
 * path. It takes a configuration port in, outputs a result table, and passes the configuration
 * through so nodes can be chained. Settings come from ArchiveProjectNodeParameters, while
 * configure and execute are delegated to HttpRequestNodeModel.
 */
package com.bratavan.nodes.openai.v1.operation.archiveproject;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ArchiveProjectNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and handed to every factory instance through the
     * constructor. The {project_id} placeholder in the path has the same name as the path
     * parameter that the parameters class supplies.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Archive Project")
        .icon("../../node.png")
        .shortDescription("Archive project")
        .fullDescription("Archives a project in the organization. Archived projects cannot be used or updated.\n")
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(ArchiveProjectNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("POST", "/organization/projects/{project_id}/archive"))
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords(new String[] { "archive-project", "POST /organization/projects/{project_id}/archive" });

    public ArchiveProjectNodeFactory() {
        super(NODE);
    }
}
