/*
 * Registers the node that deletes a style rule list. The static NODE description has one
 * configuration input, a result table and a configuration output that repeats the input for
 * chaining. Configuration and execution run through the shared HttpRequestNodeModel methods, using
 * the request built by DeleteStyleRuleListNodeParameters.
 */
package com.bratavan.nodes.deepl.v2.operation.deletestylerulelist;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * The factory class for the node.
 */
public final class DeleteStyleRuleListNodeFactory extends DefaultNodeFactory {

    /**
     * Constructed once when the class loads and shared by all factory instances. The keywords hold
     * the operation id and the DELETE path under /v3/style_rules, and parametersClass names the
     * settings object the model instantiates.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Delete Style Rule List") //
            .icon("../../node.png") //
            .shortDescription("Delete a style rule list") //
            .fullDescription("\n") //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports // Input ports
                    .addInputPort("Configuration Input",
                            "Configuration data.",
                            ConfigPortObject.TYPE)
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(DeleteStyleRuleListNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("deleteStyleRuleList", "DELETE /v3/style_rules/{style_id}");


    /**
     * Gives the shared NODE to DefaultNodeFactory, so every instance describes the same node.
     */
    public DeleteStyleRuleListNodeFactory() {
        super(NODE);
    }

}
