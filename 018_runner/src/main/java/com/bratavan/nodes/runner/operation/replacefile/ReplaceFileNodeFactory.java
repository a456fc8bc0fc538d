/*
 * Defines the Replace File node: one configuration input port, a result table and a configuration
 * passthrough output. Its settings come from ReplaceFileNodeParameters, and both configure and
 * execute are delegated to the shared HttpRequestNodeModel.
 */
package com.bratavan.nodes.runner.operation.replacefile;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ReplaceFileNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads, so every factory instance hands the same node definition to
	 * the superclass.
	 */
	private static final DefaultNode NODE = createNode();

	public ReplaceFileNodeFactory() {
		super(NODE);
	}

	private static DefaultNode createNode() {
		// The keywords pair the operation name with its HTTP method and path, so a search for
		// either finds the node.
		return DefaultNode.create() //
				.name("Replace File") //
				.icon("../../node.png") //
				.shortDescription("Replace a file with a new one.") //
				.fullDescription("\n") //
				.sinceVersion(5, 9, 0)
				.ports(ports -> ports.addInputPort("Configuration Input",
						"Configuration data.",
						ConfigPortObject.TYPE) //
						.addOutputTable("Result",
								"Result of the request depending on the selected <b>Result Format</b>.")
						.addOutputPort("Configuration Output",
								"Configuration data (this is the same as the input port; "
										+ "it is provided as passthrough for "
										+ "sequentially chaining nodes to declutter your workflow connections).",
								ConfigPortObject.TYPE)) //
				.model(builder -> builder //
						.parametersClass(ReplaceFileNodeParameters.class) //
						.configure(HttpRequestNodeModel::configure) //
						.execute(HttpRequestNodeModel::execute)) //
				.nodeType(NodeFactory.NodeType.Other) //
				.keywords(new String[] {"ReplaceFile", "PUT /file/{id}/upload"});
	}
}
