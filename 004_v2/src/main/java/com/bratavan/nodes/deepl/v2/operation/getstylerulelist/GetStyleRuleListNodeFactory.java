/*
 * Defines the KNIME node that fetches a single style rule list by ID with a GET request. A single
 * DefaultNode description is built once when the class loads and is handed to the base factory,
 * and every factory instance shares it. It declares one configuration input port, a result table,
 * and a configuration output port described as a passthrough. Configure and execute are delegated
 * to HttpRequestNodeModel, which receives its request settings from
 * GetStyleRuleListNodeParameters.
 */
package com.bratavan.nodes.deepl.v2.operation.getstylerulelist;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of "Get Style Rule List" node
 */
public final class GetStyleRuleListNodeFactory extends DefaultNodeFactory {

    /**
     * The keywords pair the operation ID with its HTTP route so the node can be found by either.
     * The parametersClass ties this node to the settings class that builds the request.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Get Style Rule List") //
        .icon("../../node.png") //
        .shortDescription("""
            Retrieve a style rule list""") //
        .fullDescription("\n") //
        .sinceVersion(5,9,0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", """
                Configuration data.""", ConfigPortObject.TYPE) //
            .addOutputTable("Result", """
                Result of the request depending on the selected <b>Result Format</b>.""") //
            .addOutputPort("Configuration Output", """
                Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).""", ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(GetStyleRuleListNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("getStyleRuleList", "GET /v3/style_rules/{style_id}");

    /**
     * Instantiates a new GetStyleRuleListNodeFactory.
     */
    public GetStyleRuleListNodeFactory() {
        // Passes the shared static description, so constructing the factory builds nothing new.
        super(NODE);
    }

}
