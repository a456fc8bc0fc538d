/*
 * Declares a KNIME node that cancels a vector store file batch with a POST to
 * /vector_stores/{vector_store_id}/file_batches/{batch_id}/cancel. The static DefaultNode fixes
 * the ports, the description and the model wiring. HttpRequestNodeModel handles configure and
 * execute, taking the two path values, the beta header and the result mapping from
 * CancelVectorStoreFileBatchNodeParameters.
 */
package com.bratavan.nodes.openai.v1.operation.cancelvectorstorefilebatch;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public class CancelVectorStoreFileBatchNodeFactory extends DefaultNodeFactory {

    /**
     * Both placeholders in the execute path must match, by name, the path parameters returned by
     * getPathParams. The keywords repeat the same method and path so the node can be found by
     * searching for them.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Cancel Vector Store File Batch")
            .icon("../../node.png")
            .shortDescription("Cancel vector store file batch")
            .fullDescription(
                """
                Cancel a vector store file batch. This attempts to cancel the processing of files in this batch as soon as possible.
                """)
            .ports(ports -> ports
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", """
    Result of the request depending on the selected <b>Result Format</b>.""")
                .addOutputPort("Configuration Output", """
    Configuration data (this is the same as the input port; \
    it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).""", ConfigPortObject.TYPE)
            )
            .model(model -> model
                .parametersClass(CancelVectorStoreFileBatchNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel.buildExecute("POST", "/vector_stores/{vector_store_id}/file_batches/{batch_id}/cancel")))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("cancelVectorStoreFileBatch", "POST /vector_stores/{vector_store_id}/file_batches/{batch_id}/cancel")
;

    /**
     * Passes the shared static node definition to DefaultNodeFactory.
     */
    public CancelVectorStoreFileBatchNodeFactory() {
        super(NODE);
    }

}
