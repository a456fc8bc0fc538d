/*
 * Declares a workflow node that attaches a file to an existing vector store by sending a POST to
 * /vector_stores/{vector_store_id}/files. Configuration is passed in and passed through, and the
 * response is written to a table. The static definition is shared by all factory instances and
 * takes its settings from CreateVectorStoreFileNodeParameters.
 */
package com.bratavan.nodes.openai.v1.operation.createvectorstorefile;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CreateVectorStoreFileNodeFactory extends DefaultNodeFactory {

	/**
	 * The path template contains the placeholder {vector_store_id}. Its name must stay the same as
	 * the path parameter that CreateVectorStoreFileNodeParameters returns from getPathParams.
	 */
	private static final DefaultNode NODE = //
			DefaultNode //
					.create() //
					.name("Create Vector Store File") //
					.icon("../../node.png") //
					.shortDescription("Create vector store file") //
					.fullDescription("""
							Create a vector store file by attaching a <a href="https://platform.openai.com/docs/api-reference/files">File</a> to a <a href="https://platform.openai.com/docs/api-reference/vector-stores/object">vector store</a>.
							""") //
					.ports( //
							ports -> ports //
									.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
									.addOutputTable("Result",
											"Result of the request depending on the selected <b>Result Format</b>.") //
									.addOutputPort("Configuration Output",
											"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
											ConfigPortObject.TYPE)) //
					.model( //
							model -> model //
									.parametersClass(CreateVectorStoreFileNodeParameters.class) //
									.configure(HttpRequestNodeModel::configure) //
									.execute(HttpRequestNodeModel.buildExecute("POST",
											"/vector_stores/{vector_store_id}/files"))) //
					.nodeType(NodeFactory.NodeType.Other) //
					.keywords("createVectorStoreFile", "POST /vector_stores/{vector_store_id}/files"); //

	/**
	 * Hands the shared definition to the framework; no per-instance state.
	 */
	public CreateVectorStoreFileNodeFactory() {
		super(NODE);
	}

}
