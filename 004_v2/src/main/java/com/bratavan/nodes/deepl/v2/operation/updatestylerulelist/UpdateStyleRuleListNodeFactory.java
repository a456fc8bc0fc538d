/*
 * Builds the node description once and hands it to the DefaultNodeFactory base. The node takes a
 * configuration port and emits a result table plus the same configuration, so nodes can be
 * chained. Both configure and execute go to HttpRequestNodeModel, which gets its request from
 * UpdateStyleRuleListNodeParameters.
 */
package com.bratavan.nodes.deepl.v2.operation.updatestylerulelist;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class UpdateStyleRuleListNodeFactory extends DefaultNodeFactory {

    /**
     * Built at class load and shared by every factory instance. Output ports are indexed in the
     * order they are added: the table comes first and the configuration second.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Update Style Rule List") //
            .icon("../../node.png") //
            .shortDescription("Update a style rule list") //
            .fullDescription("\n") //
            .sinceVersion(5, 9, 0) //
            .ports(port -> port.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(UpdateStyleRuleListNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("updateStyleRuleList", "PATCH /v3/style_rules/{style_id}");

    public UpdateStyleRuleListNodeFactory() {
        super(NODE);
    }
}
