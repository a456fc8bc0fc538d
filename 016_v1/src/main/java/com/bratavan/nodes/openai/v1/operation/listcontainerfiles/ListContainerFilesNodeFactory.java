/*
 * Declares the node that lists the files of one container by sending a GET request to the path
 * template /containers/{container_id}/files. The node has a configuration input port, a result
 * table and a configuration output port. Configuration is handed to
 * HttpRequestNodeModel::configure. Execution is built by HttpRequestNodeModel.buildExecute from
 * the HTTP method and the path template. ListContainerFilesNodeParameters supplies the settings,
 * and its path parameter is named container_id, the same name as the placeholder in the template.
 */
package com.bratavan.nodes.openai.v1.operation.listcontainerfiles;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the node <i>List Container Files</i>.
 */
@SuppressWarnings("restriction")
public class ListContainerFilesNodeFactory extends DefaultNodeFactory {

    /**
     * Built once and shared by every factory instance. The ports are declared in the order
     * configuration input, result table, configuration output. The model reads its settings from
     * ListContainerFilesNodeParameters, so the path template here and the parameter names there
     * must agree.
     */
    private static final DefaultNode NODE = //
            DefaultNode.create() //
                    .name("List Container Files") //
                    .icon("../../node.png") //
                    .shortDescription("List container files") //
                    .fullDescription("List Container files\n") //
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
                        model.parametersClass(ListContainerFilesNodeParameters.class) //
                                .configure(HttpRequestNodeModel::configure) //
                                .execute(HttpRequestNodeModel.buildExecute("GET", "/containers/{container_id}/files"))//
                    ) //
                    .nodeType(NodeFactory.NodeType.Other) //
                    .keywords("ListContainerFiles", "GET /containers/{container_id}/files");

    /**
     * Instantiates a new node factory.
     */
    public ListContainerFilesNodeFactory() {
        // Passes the shared static node definition to the base factory.
        super(NODE);
    }
}
