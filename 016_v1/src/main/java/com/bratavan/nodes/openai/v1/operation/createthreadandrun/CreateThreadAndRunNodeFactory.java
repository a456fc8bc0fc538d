/*
 * Registers the Create Thread and Run node. One static description wires a configuration input
 * port to two outputs: a result table and a passthrough configuration port. Its settings come from
 * CreateThreadAndRunNodeParameters, and configure and execute are handed to HttpRequestNodeModel,
 * with execute built for a POST to /threads/runs.
 */
package com.bratavan.nodes.openai.v1.operation.createthreadandrun;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CreateThreadAndRunNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class initializes and shared by every factory instance. The order of the
     * output ports sets their indices: the table is first and the configuration passthrough
     * second, so swapping them changes which output receives which object.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Create Thread and Run") //
            .icon("../../node.png") //
            .shortDescription("Create thread and run") //
            .fullDescription("""
                    Create a thread and run it in one request.
                    """) //
            .ports(portsConfigBuilder -> portsConfigBuilder //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", """
                            Result of the request depending on the selected <b>Result Format</b>.""") //
                    .addOutputPort("Configuration Output", """
                            Configuration data (this is the same as the input port; it is provided as \
                            passthrough for sequentially chaining nodes to declutter your workflow connections).""",
                            ConfigPortObject.TYPE)) //
            .model(modelBuilder -> modelBuilder //
                    .parametersClass(CreateThreadAndRunNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel.buildExecute("POST", "/threads/runs"))) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("createThreadAndRun", "POST /threads/runs");

    /**
     * The framework creates the factory through this no-argument constructor, which passes along
     * the shared NODE description.
     */
    public CreateThreadAndRunNodeFactory() {
        super(NODE);
    }
}
