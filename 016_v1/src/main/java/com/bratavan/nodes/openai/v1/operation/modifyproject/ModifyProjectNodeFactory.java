/*
 * Defines the KNIME node that sends a POST to the single-project endpoint. It takes a
 * configuration port object in and emits a result table, plus the same configuration again so that
 * nodes can be chained. The node description is built once in a static field and uses
 * ModifyProjectNodeParameters as its settings class. Configure and execute are delegated to
 * HttpRequestNodeModel.
 */
package com.bratavan.nodes.openai.v1.operation.modifyproject;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ModifyProjectNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The {project_id}
     * placeholder in the execute path must match the name of the path parameter that
     * ModifyProjectNodeParameters.getPathParams returns.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Modify Project") //
            .icon("../../node.png") //
            .shortDescription("Modify project") //
            .fullDescription("Modifies a project in the organization.\n") //
            .ports(ports -> ports //
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                .addOutputTable("Result","Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as "
                    + "passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
            .model(model -> model //
                .parametersClass(ModifyProjectNodeParameters.class) //
                .configure(HttpRequestNodeModel::configure) //
                .execute(HttpRequestNodeModel.buildExecute("POST", "/organization/projects/{project_id}"))) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("modify-project", "POST /organization/projects/{project_id}");


    /**
     * Hands the shared node definition to the DefaultNodeFactory base.
     */
    public ModifyProjectNodeFactory() {
        super(NODE);
    }

}
