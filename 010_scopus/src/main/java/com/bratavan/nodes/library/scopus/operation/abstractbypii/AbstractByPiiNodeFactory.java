/*
 * Registers a node that reads configuration data from one input port and produces a result table
 * plus the same configuration on a pass-through output port. Its settings come from
 * AbstractByPiiNodeParameters, and configure and execute are handed to the shared
 * HttpRequestNodeModel methods. The whole description is built once into a static DefaultNode,
 * which the constructor passes to the superclass.
 */
package com.bratavan.nodes.library.scopus.operation.abstractbypii;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory.NodeType;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class AbstractByPiiNodeFactory extends DefaultNodeFactory {

	/**
	 * Built a single time when the class loads, so every factory instance shares this node
	 * definition.
	 */
	private static final DefaultNode NODE = //
			DefaultNode.create() //
					.name("Abstract by Pii") //
					.icon("../../node.png") //
					.shortDescription("Retrieve abstract by PII (Publication Item Identifier)\n") //
					.fullDescription("Not every abstract contains a PII.\n") //
					.sinceVersion(5, 12, 0) //
					.ports( //
							p -> p.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
									.addOutputTable("Result",
											"Result of the request depending on the selected <b>Result Format</b>.")
									.addOutputPort("Configuration Output",
											"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
											ConfigPortObject.TYPE)) //
					.model( //
							m -> m.parametersClass(AbstractByPiiNodeParameters.class) //
									.configure(HttpRequestNodeModel::configure) //
									.execute(HttpRequestNodeModel::execute) //
					) //
					.nodeType(NodeType.Other) //
					.keywords("abstractByPii", "GET /abstract/pii/{pii}") //
	;

	public AbstractByPiiNodeFactory() {
		super(NODE);
	}
}
