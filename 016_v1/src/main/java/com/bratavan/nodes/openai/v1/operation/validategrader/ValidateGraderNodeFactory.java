/*
 * Declares the node that validates a grader by sending a POST to
 * /fine_tuning/alpha/graders/validate. Its dialog settings come from ValidateGraderNodeParameters.
 * HttpRequestNodeModel does the configure step and builds the execute step from the method and
 * path given here. The incoming configuration is handed on unchanged so that several request nodes
 * can be chained.
 */
package com.bratavan.nodes.openai.v1.operation.validategrader;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ValidateGraderNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The port order fixes
     * the indices the model sees: configuration input at 0, then the result table, then the
     * configuration passthrough.
     */
    private static final DefaultNode NODE = //
        DefaultNode.create() //
            .name("Validate Grader") //
            .icon("../../node.png") //
            .shortDescription("Validate grader") //
            .fullDescription("Validate a grader.\n") //
            .ports(ports -> ports //
                .addInputPort("Configuration Input", "Configuration data.",
                    ConfigPortObject.TYPE) //
                .addOutputTable("Result",
                    "Result of the request depending on the selected <b>Result Format</b>.") //
                .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE)) //
            .model(model -> model //
                .parametersClass(ValidateGraderNodeParameters.class) //
                .configure(HttpRequestNodeModel::configure) //
                .execute(
                    HttpRequestNodeModel.buildExecute("POST", "/fine_tuning/alpha/graders/validate"))) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("validateGrader", "POST /fine_tuning/alpha/graders/validate");

    /**
     * Hands the shared static descriptor to DefaultNodeFactory, so instances hold no state of
     * their own.
     */
    public ValidateGraderNodeFactory() {
        super(NODE);
    }

}
