/*
 * Declares the Create Batch node by building one static DefaultNode description and handing it to
 * the framework factory. The node reads a configuration port, sends a POST to /batches through the
 * shared HttpRequestNodeModel execute function, and outputs a result table plus a configuration
 * port described as a passthrough for chaining.
 */
package com.bratavan.nodes.openai.v1.operation.createbatch;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public class CreateBatchNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads, and each factory instance reuses it. The parameters class
	 * supplies the body and the result format, while configure and execute come from the shared
	 * model.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Create Batch")
			.icon("../../node.png")
			.shortDescription("Create batch")
			.fullDescription("Creates and executes a batch from an uploaded file of requests\n")
			.ports(
					nodeCreationConfiguration -> nodeCreationConfiguration
							.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
							.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
							.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
			)
			.model(
					modelConfiguration -> modelConfiguration
							.parametersClass(CreateBatchNodeParameters.class)
							.configure(HttpRequestNodeModel::configure)
							.execute(HttpRequestNodeModel.buildExecute("POST", "/batches"))
			)
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("createBatch", "POST /batches");

	public CreateBatchNodeFactory() {
		super(NODE);
	}

}
