/*
 * Declares the Update Style Rule Configured Rules node as a single static DefaultNode definition.
 * It has one configuration input, a result table and a configuration passthrough output, and it
 * delegates configuration and execution to HttpRequestNodeModel. The request comes from
 * UpdateStyleRuleConfiguredRulesNodeParameters.
 */
package com.bratavan.nodes.deepl.v2.operation.updatestyleruleconfiguredrules;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class UpdateStyleRuleConfiguredRulesNodeFactory extends DefaultNodeFactory {

    /**
     * Built once and shared. The keywords pair the operation id with the PUT path that the
     * parameters class uses. Ports are indexed in the order added: the table is output 0 and the
     * configuration passthrough output 1.
     */
    private static final DefaultNode NODE = //
        DefaultNode.create() //
                .name("Update Style Rule Configured Rules") //
                .icon("../../node.png") //
                .shortDescription("Update configured rules for a style rule list") //
                .fullDescription("\n") //
                .sinceVersion(5, 9, 0) //
                .ports(ports -> ports //
                        .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                        .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                        .addOutputPort("Configuration Output",
                                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                ConfigPortObject.TYPE)) //
                .model(model -> model //
                        .parametersClass(UpdateStyleRuleConfiguredRulesNodeParameters.class) //
                        .configure(HttpRequestNodeModel::configure) //
                        .execute(HttpRequestNodeModel::execute)) //
                .nodeType(NodeFactory.NodeType.Other) //
                .keywords("updateStyleRuleConfiguredRules", "PUT /v3/style_rules/{style_id}/configured_rules") //
        ;

    /**
     * Passes the shared definition to DefaultNodeFactory; instances hold no state of their own.
     */
    public UpdateStyleRuleConfiguredRulesNodeFactory() {
        super(NODE);
    }
}
