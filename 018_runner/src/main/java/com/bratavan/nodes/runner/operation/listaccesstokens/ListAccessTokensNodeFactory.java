/*
 * Registers the List Access Tokens node by handing one prebuilt DefaultNode description to
 * DefaultNodeFactory. The node reads a configuration port and produces a result table and a
 * configuration output. The shared HttpRequestNodeModel handlers do the configure and execute
 * work, driven by ListAccessTokensNodeParameters.
 */
package com.bratavan.nodes.runner.operation.listaccesstokens;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ListAccessTokensNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load; the keywords list both the operation id and the GET path so
     * either term finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("List Access Tokens") //
        .icon("../../node.png") //
        .shortDescription("List access tokens for the current user.") //
        .fullDescription("\n") //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(ListAccessTokensNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("ListAccessTokens", "GET /access-token");

    /**
     * Passes the shared static description to the superclass.
     */
    public ListAccessTokensNodeFactory() {
        super(NODE);
    }

}
