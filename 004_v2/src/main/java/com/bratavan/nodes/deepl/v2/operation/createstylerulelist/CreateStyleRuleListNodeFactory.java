/*
 * Defines the "Create Style Rule List" node, which sends a POST to /v3/style_rules. The static
 * NODE definition gives a configuration input port, a result table and a configuration output
 * port. CreateStyleRuleListNodeParameters supplies the settings, and configure and execute use the
 * shared HttpRequestNodeModel handlers.
 */
package com.bratavan.nodes.deepl.v2.operation.createstylerulelist;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Has no instance state; every instance passes the one static definition to DefaultNodeFactory.
 */
public final class CreateStyleRuleListNodeFactory
        extends DefaultNodeFactory {

    /**
     * The node's definition.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Create Style Rule List") //
            .icon("../../node.png") //
            .shortDescription("Create a style rule list") //
            .fullDescription("\n") //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.",
                            ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>." ) //
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(CreateStyleRuleListNodeParameters.class
                    ) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("createStyleRuleList", "POST /v3/style_rules") //
            ;

    /**
     * Constructor.
     */
    public CreateStyleRuleListNodeFactory() {
        // NODE is built once when the class loads and reused by each constructed factory.
        super(NODE);
    }

}
