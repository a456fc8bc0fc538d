/*
 * Declares a workflow node that sends a POST request to /vector_stores. It takes configuration on
 * its single input port, writes the response to a result table and passes the same configuration
 * on through a second output port. The node definition is built once into a static field and
 * handed to the framework by the no-argument constructor. Request settings come from
 * CreateVectorStoreNodeParameters, while configure and execute are delegated to
 * HttpRequestNodeModel.
 */
package com.bratavan.nodes.openai.v1.operation.createvectorstore;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CreateVectorStoreNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The order of the add
	 * calls inside ports fixes the order in which the node lists its ports. The execute step is
	 * bound to a fixed method and path here, so the parameters class supplies only the header,
	 * body and mapper.
	 */
	private static final DefaultNode NODE =                                       //
			DefaultNode                                                                 //
			.create()                                                                   //
			.name("Create Vector Store")                                                //
			.icon("../../node.png")                                                     //
			.shortDescription("Create vector store")                                    //
			.fullDescription("Create a vector store.\n")                                //
			.ports(                                                                     //
					ports -> ports                                                            //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)      //
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")       //
					.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))   //
			.model(                                                                       //
					model -> model                                                            //
					.parametersClass(CreateVectorStoreNodeParameters.class)                                //
					.configure(HttpRequestNodeModel::configure)                               //
					.execute(HttpRequestNodeModel.buildExecute("POST", "/vector_stores")))           //
					.nodeType(NodeFactory.NodeType.Other)                                                  //
					.keywords("createVectorStore", "POST /vector_stores");                                  //

	/**
	 * Hands the shared definition up; the factory keeps no state of its own.
	 */
	public CreateVectorStoreNodeFactory() {
		super(NODE);
	}

}
