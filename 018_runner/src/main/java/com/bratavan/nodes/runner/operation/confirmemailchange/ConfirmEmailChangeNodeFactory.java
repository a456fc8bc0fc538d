/*
 * Declares the Confirm Email Change node by building one static node description and passing it to
 * the framework base class. The description connects a configuration input port to a result table
 * and to a configuration passthrough output. It takes its dialog settings from
 * ConfirmEmailChangeNodeParameters and hands both configure and execute to the shared
 * HttpRequestNodeModel methods, which build the request from those parameters.
 */
package com.bratavan.nodes.runner.operation.confirmemailchange;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory.
 *
 * POST /user/me/confirm-email-change
 *
 */
public final class ConfirmEmailChangeNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords repeat
     * the operation id and the method with its path, so a node search on either finds this node.
     */
    @SuppressWarnings("restriction")
    private static final DefaultNode NODE = org.knime.node.DefaultNode.create() //
            .name("Confirm Email Change") //
            .icon("../../node.png") //
            .shortDescription("Confirm an email address change via the token from the verification email.") //
            .fullDescription("\n") //
            .sinceVersion(5, 9, 0) //
            .ports(p -> p
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
            .model(m -> m.parametersClass(ConfirmEmailChangeNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("ConfirmEmailChange", "POST /user/me/confirm-email-change");

    /**
     * Constructor
     */
    public ConfirmEmailChangeNodeFactory() {
        super(NODE);
    }
}
