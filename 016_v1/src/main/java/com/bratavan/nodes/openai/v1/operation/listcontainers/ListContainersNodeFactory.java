/*
 * Declares the node that lists containers by sending a GET request to /containers. The node has a
 * configuration input port, a result table and a configuration output port. Configuration is
 * delegated to HttpRequestNodeModel::configure. Execution is built by
 * HttpRequestNodeModel.buildExecute from the method and path. ListContainersNodeParameters
 * supplies the optional query settings and the chosen result format.
 */
package com.bratavan.nodes.openai.v1.operation.listcontainers;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the node <i>List Containers</i>.
 */
@SuppressWarnings("restriction")
public class ListContainersNodeFactory extends DefaultNodeFactory {

    /**
     * Built once and shared by all factory instances. The ports are declared as configuration
     * input, result table and configuration output. Unlike the container files node, the path has
     * no placeholder, so no path parameter is needed.
     */
    private static final DefaultNode NODE = //
            DefaultNode.create() //
                    .name("List Containers") //
                    .icon("../../node.png") //
                    .shortDescription("List containers") //
                    .fullDescription("List Containers\n") //
                    .ports(ports ->  //
                        ports.addInputPort( //
                                    "Configuration Input", //
                                    "Configuration data.", //
                                    ConfigPortObject.TYPE) //
                                .addOutputTable( //
                                    "Result", //
                                    "Result of the request depending on the selected <b>Result Format</b>.") //
                                .addOutputPort( //
                                    "Configuration Output", //
                                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                                    ConfigPortObject.TYPE) //
                    ) //
                    .model(model -> //
                        model.parametersClass(ListContainersNodeParameters.class) //
                                .configure(HttpRequestNodeModel::configure) //
                                .execute(HttpRequestNodeModel.buildExecute("GET", "/containers"))//
                    ) //
                    .nodeType(NodeFactory.NodeType.Other) //
                    .keywords("ListContainers", "GET /containers");

    /**
     * Instantiates a new node factory.
     */
    public ListContainersNodeFactory() {
        // Hands the shared static node definition to the base factory.
        super(NODE);
    }
}
