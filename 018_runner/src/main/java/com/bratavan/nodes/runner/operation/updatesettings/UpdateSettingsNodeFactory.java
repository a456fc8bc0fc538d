/*
 * Declares the Update Settings node. A static DefaultNode definition takes a configuration port
 * object in and emits a result table plus that same configuration object, so nodes can be chained.
 * Settings come from UpdateSettingsNodeParameters, and configure and execute are delegated to the
 * shared HttpRequestNodeModel methods, so this class holds no request logic of its own. The
 * keywords expose the POST /settings route in node search.
 */
package com.bratavan.nodes.runner.operation.updatesettings;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * The NodeFactory for UpdateSettings.
 */
public final class UpdateSettingsNodeFactory extends DefaultNodeFactory {

    /**
     * The node definition.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Update Settings")
        .icon("../../node.png")
        .shortDescription("Update global Runner settings.")
        .fullDescription("\n")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input",
                "Configuration data.",
                ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; " +
                "it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(UpdateSettingsNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("UpdateSettings", "POST /settings");

    /**
     * Default constructor.
     */
    public UpdateSettingsNodeFactory() {
        // Hands the single static definition to DefaultNodeFactory; every factory instance shares
        // the same NODE, built once when the class initialises.
        super(NODE);
    }
}
