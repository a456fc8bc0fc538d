/*
 * Registers a node that sends a POST request to the grader-run endpoint. It builds one static
 * DefaultNode definition and hands it to the DefaultNodeFactory superclass. The definition takes a
 * configuration port in and offers a result table plus a configuration port out. It uses
 * RunGraderNodeParameters for its settings and delegates both configure and execute to
 * HttpRequestNodeModel. The HTTP method and the endpoint path are fixed here, so the parameters
 * class only supplies the body and the chosen result format.
 */
package com.bratavan.nodes.openai.v1.operation.rungrader;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the factory class that is used to register the node in the KNIME workbench.
 * <p>
 * Refer to HttpRequestNodeModel for the main logic, RunGraderNodeParameters for configuration details, and this
 * factory for node registration.
 */

public class RunGraderNodeFactory extends DefaultNodeFactory {

    /**
     * The node definition.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
                                                .name("Run Grader") //
                                                .icon("../../node.png") //
                                                .shortDescription("Run grader") //
                                                .fullDescription("Run a grader.\n") //
                                                .ports(ports -> ports.addInputPort( //
                                                                        "Configuration Input", //
                                                                        "Configuration data.", //
                                                                        ConfigPortObject.TYPE) //
                                                                    .addOutputTable("Result",
                                                                            "Result of the request depending on the selected <b>Result Format</b>.") //
                                                                    .addOutputPort( //
                                                                            "Configuration Output", //
                                                                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                                                                            ConfigPortObject.TYPE)) //
                                                .model(model -> model //
                                                                    .parametersClass(RunGraderNodeParameters.class) //
                                                                    .configure(HttpRequestNodeModel::configure) //
                                                                    .execute(HttpRequestNodeModel
                                                                        .buildExecute("POST",
                                                                                "/fine_tuning/alpha/graders/run"))) //
                                                .nodeType(NodeFactory.NodeType.Other) //
                                                .keywords("runGrader", "POST /fine_tuning/alpha/graders/run");

    /**
     * The node factory.
     */
    public RunGraderNodeFactory() {
        // Passes the shared static definition, so every factory instance describes the same node.
        // The definition is built once, when the class is initialized, not per instance. The
        // keywords list the operation name and the method with its path, the same pair given to
        // buildExecute above.
        super(NODE);
    }

}
