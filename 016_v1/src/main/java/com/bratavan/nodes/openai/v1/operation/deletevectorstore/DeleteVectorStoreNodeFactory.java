/*
 * Registers a KNIME node that sends DELETE /vector_stores/{vector_store_id}, reading configuration
 * from the input port and passing it through unchanged to the configuration output. The static
 * DefaultNode connects DeleteVectorStoreNodeParameters to HttpRequestNodeModel, and that model's
 * configure and execute methods do the work. The factory only passes this shared definition to its
 * superclass.
 */
package com.bratavan.nodes.openai.v1.operation.deletevectorstore;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public class DeleteVectorStoreNodeFactory extends DefaultNodeFactory {

	/**
	 * The {vector_store_id} placeholder in the execute path must match the path parameter name
	 * returned by DeleteVectorStoreNodeParameters.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Delete Vector Store")
		.icon("../../node.png")
		.shortDescription("Delete vector store")
		.fullDescription("Delete a vector store.\n")
		.ports(p -> p
			.addInputPort(
					"Configuration Input",
					"Configuration data.",
					ConfigPortObject.TYPE
			)
			.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
			.addOutputPort(
					"Configuration Output",
					"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
					ConfigPortObject.TYPE
			))
		.model(m -> m
			.parametersClass(DeleteVectorStoreNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel.buildExecute("DELETE", "/vector_stores/{vector_store_id}")))
		.nodeType(NodeFactory.NodeType.Other)
		.keywords(new String[] {"deleteVectorStore", "DELETE /vector_stores/{vector_store_id}"});

	public DeleteVectorStoreNodeFactory() {
		super(NODE);
	}
}
