/*
 * Declares a KNIME node that sends a DELETE request to detach a file from a vector store. It takes
 * a configuration input and produces a result table plus the same configuration passed through.
 * Its settings come from DeleteVectorStoreFileNodeParameters. Both configure and execute are
 * delegated to HttpRequestNodeModel, and execute is built from the HTTP method and a path
 * template.
 */
package com.bratavan.nodes.openai.v1.operation.deletevectorstorefile;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public class DeleteVectorStoreFileNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and handed to every factory instance through the
     * constructor, so all nodes of this type share one definition.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Delete Vector Store File")

        .icon("../../node.png")
        .shortDescription("Delete vector store file")
        .fullDescription("Delete a vector store file. This will remove the file from the vector store but the file itself will not be deleted. To delete the file, use the <a href=\"https://platform.openai.com/docs/api-reference/files/delete\">delete file</a> endpoint.\n")
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(DeleteVectorStoreFileNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("DELETE", "/vector_stores/{vector_store_id}/files/{file_id}"))
        )
        .nodeType(NodeType.Other)
        .keywords("deleteVectorStoreFile", "DELETE /vector_stores/{vector_store_id}/files/{file_id}");

    public DeleteVectorStoreFileNodeFactory() {
        super(NODE);
    }
}
