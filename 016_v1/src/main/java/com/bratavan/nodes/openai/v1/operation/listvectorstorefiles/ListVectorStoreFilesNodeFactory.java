/*
 * Declares the "List Vector Store Files" node with a configuration input port, a result table and
 * a configuration output port. Settings come from ListVectorStoreFilesNodeParameters. Configuring
 * is delegated to HttpRequestNodeModel::configure, and executing to a function built for GET
 * /vector_stores/{vector_store_id}/files. That path's placeholder matches the name of the path
 * parameter the parameters class returns.
 */
package com.bratavan.nodes.openai.v1.operation.listvectorstorefiles;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("unused")
public class ListVectorStoreFilesNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords repeat
     * both the operation name and the literal method and path, so the node can be found by either.
     */
    private static final DefaultNode NODE = DefaultNode.create()
                .name("List Vector Store Files")
                .icon("../../node.png")
                .shortDescription("List vector store files")
                .fullDescription("""
                    Returns a list of vector store files.
                    """)
                .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", """
                        Result of the request depending on the selected <b>Result Format</b>.\
                        """)
                    .addOutputPort("Configuration Output", """
                        Configuration data (this is the same as the input port; it is \
                        provided as passthrough for sequentially chaining nodes to \
                        declutter your workflow connections).\
                        """, ConfigPortObject.TYPE)
                )
                .model(model -> model
                    .parametersClass(ListVectorStoreFilesNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("GET", "/vector_stores/{vector_store_id}/files")))
                .nodeType(NodeFactory.NodeType.Other)
                .keywords("listVectorStoreFiles", "GET /vector_stores/{vector_store_id}/files")
                ;

    /**
     * Passes the shared NODE to DefaultNodeFactory, so nothing is built per instance.
     */
    public ListVectorStoreFilesNodeFactory() {
        super(NODE);
    }

}
