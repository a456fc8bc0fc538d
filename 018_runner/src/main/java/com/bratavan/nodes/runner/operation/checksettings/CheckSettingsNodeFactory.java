/*
 * Registers a KNIME node that sends GET /settings/check. A static DefaultNode carries the name,
 * ports, keywords and the CheckSettingsNodeParameters class. The shared HttpRequestNodeModel
 * configure and execute methods perform the work, and the constructor only passes the description
 * to DefaultNodeFactory.
 */
package com.bratavan.nodes.runner.operation.checksettings;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * KNIME node factory for the <b><i>Check Settings</i></b> node.<br>
 *
 * <p><strong>Keywords:</strong> CheckSettings,GET /settings/check</p>
 */
public final class CheckSettingsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once and shared by every instance. The third port is described as a passthrough of the
     * configuration input, so nodes can be chained without extra connections.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Check Settings") //
        .icon("../../node.png") //
        .shortDescription("Checks global Runner settings.") //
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
            .parametersClass(CheckSettingsNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("CheckSettings", "GET /settings/check") //
        ;

    /**
     * Creates a new instance.
     */
    public CheckSettingsNodeFactory() {
        // No per-instance state; all behavior comes from NODE.
        super(NODE);
    }

}
