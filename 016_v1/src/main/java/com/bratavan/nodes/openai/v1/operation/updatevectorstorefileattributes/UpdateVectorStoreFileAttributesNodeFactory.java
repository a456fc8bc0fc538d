/*
 * Declares a KNIME node that sends a POST request to the vector store file endpoint. The static
 * definition wires one configuration input port to a result table and a passthrough configuration
 * output. It names the parameters class that supplies the path, header and body values, and hands
 * configure and execute to the shared HTTP request model. The constructor only passes this
 * prebuilt definition up, so every factory instance shares the same node.
 */
package com.bratavan.nodes.openai.v1.operation.updatevectorstorefileattributes;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory that mostly relies on annotated classes for configuration.
 */
@SuppressWarnings("restriction")
public class UpdateVectorStoreFileAttributesNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class initializes. The {vector_store_id} and {file_id} placeholders in
     * the path template use the same names as the entries that getPathParams in the parameters
     * class returns.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Update Vector Store File Attributes") //
            .icon("../../node.png") //
            .shortDescription("Update vector store file attributes") //
            .fullDescription("""
                    Update attributes on a vector store file.
                    """ //
            ) //
            .ports(builder -> builder //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", """
                            Result of the request depending on the selected <b>Result Format</b>.""") //
                    .addOutputPort("Configuration Output", """
                            Configuration data (this is the same as the input port; \
                            it is provided as passthrough for sequentially chaining nodes \
                            to declutter your workflow connections).""", ConfigPortObject.TYPE)) //
            .model(builder -> builder //
                    .parametersClass(UpdateVectorStoreFileAttributesNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel.buildExecute("POST", //
                            "/vector_stores/{vector_store_id}/files/{file_id}") //
                    ))
            .nodeType(NodeType.Other) //
            .keywords("updateVectorStoreFileAttributes", "POST /vector_stores/{vector_store_id}/files/{file_id}");

    /**
     * Instantiates a new node factory.
     */
    public UpdateVectorStoreFileAttributesNodeFactory() {
        super(NODE);
    }

}
