/*
 * Defines the Delete Project node: a single DefaultNode description, created in a static field,
 * declares a configuration input, a result table and a configuration passthrough output. It uses
 * DeleteProjectNodeParameters for settings and the shared HttpRequestNodeModel configure and
 * execute methods for running the request. The constructor hands the description to
 * DefaultNodeFactory, so every factory instance yields the same node.
 */
package com.bratavan.nodes.runner.operation.deleteproject;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class DeleteProjectNodeFactory
        extends DefaultNodeFactory {

    /**
     * Built once at class loading and shared by all instances. The keywords carry the operation id
     * and the DELETE /project/{id} request line that DeleteProjectNodeParameters builds, as search
     * terms for the node.
     */
    private static final DefaultNode NODE = //
            DefaultNode.create() //
                    .name("Delete Project") //
                    .icon("../../node.png") //
                    .shortDescription("Delete a project.") //
                    .fullDescription("\n")//
                    .sinceVersion(5, 9, 0)
                    .ports(ports -> ports //
                            .addInputPort("Configuration Input",
                                    "Configuration data.",
                                    ConfigPortObject.TYPE) //
                            .addOutputTable("Result",
                                    "Result of the request depending on the selected <b>Result Format</b>.")
                            .addOutputPort("Configuration Output",
                                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                    ConfigPortObject.TYPE))
                    .model(model -> model//
                            .parametersClass(DeleteProjectNodeParameters.class) //
                            .configure(HttpRequestNodeModel::configure)//
                            .execute(HttpRequestNodeModel::execute)) //
                    .nodeType(NodeFactory.NodeType.Other) //
                    .keywords("DeleteProject", "DELETE /project/{id}");

    /**
     * Constructor of the node factory.
     */
    public DeleteProjectNodeFactory() {
        super(NODE);
    }

}
