/*
 * Registers a node that issues a POST to the vector store search endpoint, whose path contains a
 * {vector_store_id} placeholder. One static DefaultNode definition is built and handed to the
 * DefaultNodeFactory superclass. It takes a configuration port in, offers a result table and a
 * configuration port out, and uses SearchVectorStoreNodeParameters for its settings. Configure and
 * execute are delegated to HttpRequestNodeModel. The placeholder name matches the name of the path
 * parameter returned by SearchVectorStoreNodeParameters.getPathParams.
 */
package com.bratavan.nodes.openai.v1.operation.searchvectorstore;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the factory class that is used to register the node in the KNIME workbench.
 * <p>
 * Refer to HttpRequestNodeModel for the main logic, SearchVectorStoreNodeParameters for configuration details, and
 * this factory for node registration.
 */

public class SearchVectorStoreNodeFactory extends DefaultNodeFactory {

    /**
     * The node definition.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
                                                .name("Search Vector Store") //
                                                .icon("../../node.png") //
                                                .shortDescription("Search vector store") //
                                                .fullDescription("""
        Search a vector store for relevant chunks based on a query and file \
        attributes filter.
        """) //
                                                .ports(ports -> ports.addInputPort( //
                                                                        "Configuration Input", //
                                                                        "Configuration data.", //
                                                                        ConfigPortObject.TYPE) //
                                                                    .addOutputTable("Result",
                                                                            "Result of the request depending on the selected <b>Result Format</b>.") //
                                                                    .addOutputPort( //
                                                                            "Configuration Output", //
                                                                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                                                                            ConfigPortObject.TYPE)) //
                                                .model(model -> model //
                                                                    .parametersClass(SearchVectorStoreNodeParameters.class) //
                                                                    .configure(HttpRequestNodeModel::configure) //
                                                                    .execute(HttpRequestNodeModel
                                                                        .buildExecute("POST",
                                                                                "/vector_stores/{vector_store_id}/search"))) //
                                                .nodeType(NodeFactory.NodeType.Other) //
                                                .keywords("searchVectorStore",
                                                    "POST /vector_stores/{vector_store_id}/search");

    /**
     * The node factory.
     */
    public SearchVectorStoreNodeFactory() {
        // Every instance shares the single definition built when the class was initialized.
        // Nothing in it varies per instance, so the vector store ID must come from the node's
        // settings, not from the factory. The keywords repeat the operation name and the method
        // with its path template.
        super(NODE);
    }

}
