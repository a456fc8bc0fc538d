/*
 * Declares the KNIME node that fetches the details of one model by its ID. A configuration port
 * comes in, and a result table plus the unchanged configuration go out.
 * RetrieveModelNodeParameters supplies the settings, and HttpRequestNodeModel handles configure
 * and a GET execute on the model path.
 */
package com.bratavan.nodes.openai.v1.operation.retrievemodel;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class RetrieveModelNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load and reused by every instance. The {model} placeholder in the path
     * has the same name as the single path parameter the parameters class returns. The keywords
     * hold the operation name and the method with its path.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Retrieve Model")
            .icon("../../node.png")
            .shortDescription("Retrieve model")
            .fullDescription("Retrieves a model instance, providing basic information about the model such as the owner and permissioning.\n")
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(RetrieveModelNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("GET", "/models/{model}")))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[]{"retrieveModel", "GET /models/{model}"});

    public RetrieveModelNodeFactory() {
        super(NODE);
    }

}
