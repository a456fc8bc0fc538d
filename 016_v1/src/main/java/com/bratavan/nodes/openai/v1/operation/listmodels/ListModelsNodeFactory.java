/*
 * Declares a KNIME node that sends a GET request to /models, with a configuration input port and,
 * beside the result table, a configuration output described as a passthrough of that input. The
 * whole definition is built once into a static DefaultNode. Configure is handed to
 * HttpRequestNodeModel, and the execute step is built from the HTTP method and path.
 * ListModelsNodeParameters supplies the settings that shape the result table.
 */
package com.bratavan.nodes.openai.v1.operation.listmodels;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ListModelsNodeFactory extends DefaultNodeFactory {
	private static final DefaultNode NODE = DefaultNode.create()
			.name("List Models")
			.icon("../../node.png")
			.shortDescription("List models")
			.fullDescription(
					"""
							Lists the currently available models, and provides basic information about each one such as the owner and availability.
							""")
			.ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", """
							Result of the request depending on the selected <b>Result Format</b>.""")
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE))
			.model(model -> model.parametersClass(ListModelsNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel.buildExecute("GET", "/models")))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("listModels", "GET /models");

	/**
	 * Every instance shares the single static NODE definition.
	 */
	public ListModelsNodeFactory() {
		super(NODE);
	}
}
