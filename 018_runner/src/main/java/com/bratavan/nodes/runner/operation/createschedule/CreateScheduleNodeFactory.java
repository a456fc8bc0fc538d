/*
 * Defines the Create Schedule node for the KNIME platform, with a configuration input, a result
 * table and a passthrough configuration output. Settings come from CreateScheduleNodeParameters.
 * Configuring and executing are handed to the shared HttpRequestNodeModel methods, so this class
 * only declares ports, descriptions and search keywords for the POST /schedule operation.
 */
package com.bratavan.nodes.runner.operation.createschedule;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class CreateScheduleNodeFactory extends DefaultNodeFactory {

	/**
	 * Created once at class load and reused by every factory instance. The keywords match both the
	 * operation id and the method-plus-path form users may search for.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Create Schedule")
		.icon("../../node.png")
		.shortDescription("Create a new schedule.")
		.fullDescription("\n")
		.sinceVersion(5, 9, 0)
		.ports(ports -> ports
			.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
			.addOutputTable("Result", 
				"Result of the request depending on the selected <b>Result Format</b>.")  
			.addOutputPort("Configuration Output", 
				"Configuration data (this is the same as the input port; "
				+ "it is provided as passthrough for sequentially chaining nodes "
				+ "to declutter your workflow connections)."
				, ConfigPortObject.TYPE)
		)
		.model(model -> model
			.parametersClass(CreateScheduleNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel::execute)
		)
		.nodeType(NodeFactory.NodeType.Other)
		.keywords(new String[] { "CreateSchedule", "POST /schedule", })
	;
	
	
	/**
	 * Hands the shared definition to DefaultNodeFactory, so every instance describes an identical
	 * node.
	 */
	public CreateScheduleNodeFactory() {
		super(NODE);
	}

}
