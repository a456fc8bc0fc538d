/*
 * Registers the Retry Run node, which issues POST /run/{id}/retry. A single static DefaultNode
 * holds its name, ports and model wiring, and the constructor hands it to DefaultNodeFactory.
 * Configure and execute both go to the shared HttpRequestNodeModel, which reads the request from
 * RetryRunNodeParameters. The configuration port object is declared as both input and passthrough
 * output, so calls can be chained.
 */
package com.bratavan.nodes.runner.operation.retryrun;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class RetryRunNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The keywords hold the
	 * operation id and the method with its path template, so a search on either finds the node.
	 */
	private static final DefaultNode NODE =
			DefaultNode.create()
					.name("Retry Run")
					.icon("../../node.png")
					.shortDescription("Retry a run.")
					.fullDescription("\n")
					.sinceVersion(5, 9, 0)
					.ports(ports -> ports
							.addInputPort(
									"Configuration Input",
									"Configuration data.",
									ConfigPortObject.TYPE)
							.addOutputTable(
									"Result",
									"Result of the request depending on the selected <b>Result Format</b>.")
							.addOutputPort(
									"Configuration Output",
									"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
									ConfigPortObject.TYPE))
					.model(model -> model
							.parametersClass(RetryRunNodeParameters.class)
							.configure(HttpRequestNodeModel::configure)
							.execute(HttpRequestNodeModel::execute))
					.nodeType(NodeFactory.NodeType.Other)
					.keywords("RetryRun", "POST /run/{id}/retry")
	;

	public RetryRunNodeFactory() {
		super(NODE);
	}
}
