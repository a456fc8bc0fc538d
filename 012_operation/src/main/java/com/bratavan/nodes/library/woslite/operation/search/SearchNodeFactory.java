/*
 * Registers a KNIME node that sends a search request whose settings come from
 * SearchNodeParameters. It takes a configuration input and offers a result table plus a
 * configuration output that is described as a passthrough of the input. The description, ports,
 * parameter class and the configure and execute handlers of HttpRequestNodeModel are put together
 * once into a static DefaultNode, which the no-argument constructor hands to DefaultNodeFactory.
 */
package com.bratavan.nodes.library.woslite.operation.search;

import com.bratavan.nodes.library.woslite.HttpRequestNodeModel;
import com.bratavan.nodes.library.woslite.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class SearchNodeFactory extends DefaultNodeFactory {

	/**
	 * Built during class initialisation, so every factory instance shares this one definition.
	 * Ports are declared in order, so the table is the first output and the configuration the
	 * second.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
		.name("Search")
		.icon("../../node.png") //
		.shortDescription("Submits a user query and returns results\n") //
		.fullDescription( //
			"The search operation submits a search query to the specified database edition and retrieves data. This operation returns a query ID that can be used in subsequent operations to retrieve more records." //
				+ "\n") //
		.sinceVersion(5, 12, 0) //
		.ports(ports -> ports.addInputPort( //
			"Configuration Input", //
			"Configuration data.", //
			ConfigPortObject.TYPE //
		).addOutputTable( //
			"Result", //
			"Result of the request depending on the selected <b>Result Format</b>." //
		).addOutputPort( //
			"Configuration Output", //
			"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
			ConfigPortObject.TYPE) //
		) //
		.model(model -> model.parametersClass(SearchNodeParameters.class) //
			.configure(HttpRequestNodeModel::configure) //
			.execute(HttpRequestNodeModel::execute) //
		) //
		.nodeType(NodeFactory.NodeType.Other) //
		.keywords("search", "GET /"); //

	public SearchNodeFactory() {
		super(NODE);
	}
}
