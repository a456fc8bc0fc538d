/*
 * Builds the Get by Id node's description once, as a static DefaultNode, and passes it to the
 * DefaultNodeFactory superclass. The node has three ports: a configuration port in, a result table
 * out, and a configuration port of the same type out again, so nodes can be chained. Its settings
 * class is GetByIdNodeParameters, and the configure and execute steps are delegated to the shared
 * HttpRequestNodeModel methods.
 */
package com.bratavan.nodes.library.woslite.operation.getbyid;

import com.bratavan.nodes.library.woslite.HttpRequestNodeModel;
import com.bratavan.nodes.library.woslite.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * {@link NodeFactory} of the Get by Id operation node.
 */
public final class GetByIdNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance, so each node created
	 * here gets the same name, ports, keywords and model wiring.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Get by Id")
			.icon("../../node.png")
			.shortDescription(
					"Find record(s) by specific id\n")
			.fullDescription(
					"This operation returns a record identified by a unique identifier. You may specify multiple identifiers in a single request.\n"
				)
			.sinceVersion(5, 12, 0)
			.ports(ports ->
				ports
					.addInputPort( //
						"Configuration Input", //
						"Configuration data.",
						ConfigPortObject.TYPE //
					)
					.addOutputTable(
						"Result", //
						"Result of the request depending on the selected <b>Result Format</b>."
					)
					.addOutputPort( //
						"Configuration Output", //
						"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
						ConfigPortObject.TYPE //
					)
			)
			.model(model ->
				model
					.parametersClass(GetByIdNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute)
			)
			.nodeType(NodeFactory.NodeType.Other)
			.keywords( //
				"getById", //
				"GET /id/{uniqueId}" //
			);

	/**
	 * Creates a new instance.
	 */
	public GetByIdNodeFactory() {
		super(NODE);
	}

}
