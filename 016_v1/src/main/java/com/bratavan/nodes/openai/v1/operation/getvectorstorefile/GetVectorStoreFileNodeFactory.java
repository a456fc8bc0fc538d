/*
 * Defines a KNIME node that fetches one vector store file with an HTTP GET on the path template
 * /vector_stores/{vector_store_id}/files/{file_id}. All settings, validation and the choice of
 * output format come from GetVectorStoreFileNodeParameters, while configure and execute are handed
 * to HttpRequestNodeModel. The placeholder names in the template are the same strings the
 * parameters class returns from getPathParams. The configuration arriving on the input port is
 * also passed on unchanged to a second output, so several request nodes can be chained.
 */
package com.bratavan.nodes.openai.v1.operation.getvectorstorefile;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Factory class that KNIME instantiates to obtain this node; it keeps no state of its own beyond
 * the shared static definition.
 */
@SuppressWarnings("restriction")
public class GetVectorStoreFileNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords hold the
     * operation name and the method plus path, so searching for either finds this node. The port
     * order, config in and then table plus config out, is the order the execute callback from
     * HttpRequestNodeModel receives and fills.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Vector Store File")
            .icon("../../node.png")
            .shortDescription("Retrieve vector store file")
            .fullDescription("Retrieves a vector store file.\n")
            .ports(ports -> ports
                    .addInputPort("Configuration Input",
                            "Configuration data.",
                            ConfigPortObject.TYPE)
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(GetVectorStoreFileNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute(
                            "GET", "/vector_stores/{vector_store_id}/files/{file_id}")))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[]{"getVectorStoreFile", "GET /vector_stores/{vector_store_id}/files/{file_id}"});

    /**
     * No-argument constructor, as KNIME needs, that hands the prebuilt NODE to DefaultNodeFactory.
     */
    public GetVectorStoreFileNodeFactory() {
        super(NODE);
    }

}
