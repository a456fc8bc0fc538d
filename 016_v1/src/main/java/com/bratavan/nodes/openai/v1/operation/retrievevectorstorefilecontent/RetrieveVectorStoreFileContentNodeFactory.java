/*
 * Defines a node that issues a GET for the parsed content of one file in a vector store. It reads
 * configuration from its input port and emits a result table and a passthrough copy of that
 * configuration. Dialog settings come from RetrieveVectorStoreFileContentNodeParameters, while
 * configure and execute are handed to HttpRequestNodeModel.
 */
package com.bratavan.nodes.openai.v1.operation.retrievevectorstorefilecontent;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class RetrieveVectorStoreFileContentNodeFactory extends DefaultNodeFactory {

    /**
     * Created once when the class loads and shared by all factory instances. The path's two
     * placeholders, {vector_store_id} and {file_id}, carry the same names the parameters class
     * returns from getPathParams, so keep both sides in step when renaming either.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Retrieve Vector Store File Content")
        .icon("../../node.png")
        .shortDescription("Retrieve vector store file content")
        .fullDescription("Retrieve the parsed contents of a vector store file.\n")
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(model -> model //
            .parametersClass(RetrieveVectorStoreFileContentNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("GET", "/vector_stores/{vector_store_id}/files/{file_id}/content")))
            .nodeType(NodeFactory.NodeType.Other)
        .keywords("retrieveVectorStoreFileContent", "GET /vector_stores/{vector_store_id}/files/{file_id}/content");

    public RetrieveVectorStoreFileContentNodeFactory() {
        super(NODE);
    }

}
