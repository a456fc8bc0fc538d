/*
 * Declares the Confirm User node by building one static node description and passing it to the
 * framework base class. The node takes configuration on its input port, outputs a result table and
 * passes the configuration through on a second output. Its settings come from
 * ConfirmUserNodeParameters, and configure and execute are both delegated to the shared
 * HttpRequestNodeModel methods.
 */
package com.bratavan.nodes.runner.operation.confirmuser;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory.
 *
 * POST /user/{id}/confirm
 *
 */
public final class ConfirmUserNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and reused by every factory instance. The keywords let a
     * node search find the node by its operation id or by its method and path.
     */
    @SuppressWarnings("restriction")
    private static final DefaultNode NODE = org.knime.node.DefaultNode.create() //
            .name("Confirm User") //
            .icon("../../node.png") //
            .shortDescription("Confirm a new user.") //
            .fullDescription("\n") //
            .sinceVersion(5, 9, 0) //
            .ports(p -> p
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
            .model(m -> m.parametersClass(ConfirmUserNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("ConfirmUser", "POST /user/{id}/confirm");

    /**
     * Constructor
     */
    public ConfirmUserNodeFactory() {
        super(NODE);
    }
}
