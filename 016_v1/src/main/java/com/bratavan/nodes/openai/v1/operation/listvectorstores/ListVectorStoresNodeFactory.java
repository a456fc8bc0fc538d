/*
 * Registers the List Vector Stores node by building one static node description and handing it to
 * the default factory. The description declares a configuration input, a result table and a
 * configuration output. It binds the parameters class and delegates configure and execute to the
 * shared HTTP request model, which is given a GET on /vector_stores.
 */
package com.bratavan.nodes.openai.v1.operation.listvectorstores;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the node factory of the "List Vector Stores" node.
 */
@SuppressWarnings("restriction")
public class ListVectorStoresNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords hold both
     * the operation id and the raw method and path, so a search by either finds the node.
     */
    private static final DefaultNode NODE =
            DefaultNode.create().name("List Vector Stores") //
                    .icon("../../node.png") //
                    .shortDescription("List vector stores") //
                    .fullDescription("""
                            Returns a list of vector stores.
                            """) //
                    .ports(ports -> //
                            ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE) //
                    ) //
                    .model(model -> model //
                            .parametersClass(ListVectorStoresNodeParameters.class)
                            .configure(HttpRequestNodeModel::configure)
                            .execute(HttpRequestNodeModel.buildExecute("GET", "/vector_stores"))
                    ) //
                    .nodeType(NodeFactory.NodeType.Other) //
                    .keywords("listVectorStores", "GET /vector_stores");

    /**
     * Constructor for the node factory.
     */
    public ListVectorStoresNodeFactory() {
        // The factory passes on the prebuilt description and keeps no state of its own.
        super(NODE);
    }

}
