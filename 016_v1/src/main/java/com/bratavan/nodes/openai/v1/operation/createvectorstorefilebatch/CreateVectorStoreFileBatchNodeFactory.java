/*
 * Declares the KNIME node that sends a POST to /vector_stores/{vector_store_id}/file_batches and
 * returns the outcome as a table. One static DefaultNode description wires a configuration input
 * port, a result table and a configuration output port. It binds
 * CreateVectorStoreFileBatchNodeParameters as the settings class and delegates configure and
 * execute to HttpRequestNodeModel. The constructor hands that shared description to the
 * DefaultNodeFactory superclass.
 */
package com.bratavan.nodes.openai.v1.operation.createvectorstorefilebatch;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Create Vector Store File Batch" node.
 */
public class CreateVectorStoreFileBatchNodeFactory extends DefaultNodeFactory {

    /**
     * Built once during class initialization. The {vector_store_id} placeholder in the path
     * template pairs with the path parameter of the same name returned by the parameters class.
     * The keywords hold the operation name and the method plus path.
     */
    private static final DefaultNode NODE = DefaultNode //
            .create() //
            .name("Create Vector Store File Batch") //
            .icon("../../node.png") //
            .shortDescription("Create vector store file batch") //
            .fullDescription("Create a vector store file batch.\n") //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input " //
                            + "port; it is provided as passthrough for sequentially chaining nodes to declutter your " //
                            + "workflow connections).", ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(CreateVectorStoreFileBatchNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel.buildExecute("POST", "/vector_stores/{vector_store_id}/file_batches"))) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords(new String[]{"createVectorStoreFileBatch", "POST /vector_stores/{vector_store_id}/file_batches"});


    /**
     * Constructor of the node factory.
     */
    public CreateVectorStoreFileBatchNodeFactory() {
        // Every instance reuses the same static NODE, so all factories of this type describe an
        // identical node.
        super(NODE);
    }

}
