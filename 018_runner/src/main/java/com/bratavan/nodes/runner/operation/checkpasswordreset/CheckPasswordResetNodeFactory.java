/*
 * Registers a KNIME node that sends POST /user/check-password-reset. Name, ports, keywords and the
 * parameters class are assembled once into a static DefaultNode. The public no-argument
 * constructor hands that description to DefaultNodeFactory, while the shared HttpRequestNodeModel
 * configure and execute methods do the request work using CheckPasswordResetNodeParameters.
 */
package com.bratavan.nodes.runner.operation.checkpasswordreset;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * KNIME node factory for the <b><i>Check Password Reset</i></b> node.<br>
 *
 * <p><strong>Keywords:</strong> CheckPasswordReset,POST /user/check-password-reset</p>
 */
public final class CheckPasswordResetNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by every factory instance. Port order matters:
     * configuration input first, then the result table, then the configuration output, which is
     * described as a passthrough of the input for chaining nodes.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Check Password Reset") //
        .icon("../../node.png") //
        .shortDescription("Validate if the reset ID and token are valid.") //
        .fullDescription("\n")
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.",
                ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(CheckPasswordResetNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("CheckPasswordReset", "POST /user/check-password-reset") //
        ;

    /**
     * Creates a new instance.
     */
    public CheckPasswordResetNodeFactory() {
        // Only passes the prebuilt description up; each instance adds no state of its own.
        super(NODE);
    }

}
