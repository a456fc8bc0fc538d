/*
 * Defines the "Get Schedule" node once, as a static definition that every factory instance reuses.
 * The node takes a configuration port object as input and gives two outputs: a result table and
 * the same configuration object passed through. Its settings come from GetScheduleNodeParameters,
 * and its configure and execute steps go to the shared methods on HttpRequestNodeModel.
 */
package com.bratavan.nodes.runner.operation.getschedule;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Get Schedule" node.
 */
public final class GetScheduleNodeFactory extends DefaultNodeFactory {

	/**
	 * The definition is static, so it is built once when the class loads and shared by every
	 * factory. The keywords include the HTTP route, so searching for the endpoint text also finds
	 * this node.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Schedule")
            .icon("../../node.png")
            .shortDescription("Get a schedule.")
            .fullDescription("\n")
            .sinceVersion(5, 9, 0)
            .ports(ports ->
                ports.addInputPort("Configuration Input",
                		"Configuration data.",
                		ConfigPortObject.TYPE)
                     .addOutputTable("Result",
                        "Result of the request depending on the selected <b>Result Format</b>.")
                     .addOutputPort("Configuration Output",
                        "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                        ConfigPortObject.TYPE)
             ).model(model ->
                model.parametersClass(GetScheduleNodeParameters.class)
                     .configure(HttpRequestNodeModel::configure)
                     .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("GetSchedule", "GET /schedule/{id}");

    /**
     * Constructor for the node factory.
     */
    public GetScheduleNodeFactory() {
        // The constructor hands the shared definition to DefaultNodeFactory and keeps no state of
        // its own.
        super(NODE);
    }
}
