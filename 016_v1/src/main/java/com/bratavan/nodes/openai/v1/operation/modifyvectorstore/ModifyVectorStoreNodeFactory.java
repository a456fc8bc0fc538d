/*
 * Defines the KNIME node that sends a POST to /vector_stores/{vector_store_id} to change an
 * existing vector store. The node's ports, settings class and behaviour are built once into a
 * static DefaultNode, which the constructor hands to DefaultNodeFactory. HttpRequestNodeModel
 * handles both configure and execute, and execute is built from the HTTP method and path template.
 */
package com.bratavan.nodes.openai.v1.operation.modifyvectorstore;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ModifyVectorStoreNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every factory instance. The {vector_store_id}
     * placeholder uses the same name that ModifyVectorStoreNodeParameters returns from
     * getPathParams, so rename the two together.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Modify Vector Store")
            .icon("../../node.png")
            .shortDescription("Modify vector store")
            .fullDescription("Modifies a vector store.\n")
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            )
            .model(model -> model
                    .parametersClass(ModifyVectorStoreNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("POST", "/vector_stores/{vector_store_id}"))
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("modifyVectorStore", "POST /vector_stores/{vector_store_id}");

    public ModifyVectorStoreNodeFactory() {
        super(NODE);
    }
}
