/*
 * Declares the KNIME node that fetches metadata for one file with an HTTP GET on /files/{file_id}.
 * The static NODE definition connects the settings class, RetrieveFileNodeParameters, to the
 * shared configure step. It also connects it to an execute function that HttpRequestNodeModel
 * builds from the method and the path template. The factory constructor then hands that definition
 * to the framework.
 */
package com.bratavan.nodes.openai.v1.operation.retrievefile;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory.NodeType;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class RetrieveFileNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every factory instance; the {file_id}
     * placeholder has the same name as the path parameter that
     * RetrieveFileNodeParameters.getPathParams returns.
     */
    private final static DefaultNode NODE = DefaultNode.create()
            .name("Retrieve File")
            .icon("../../node.png")
            .shortDescription("Retrieve file")
            .fullDescription("""
					Returns information about a specific file.
					""")
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable(
                            "Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)
            ).model(model -> model.parametersClass(RetrieveFileNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("GET", "/files/{file_id}"))
            ).nodeType(NodeType.Other)
            .keywords(new String[]{"retrieveFile", "GET /files/{file_id}"});

    public RetrieveFileNodeFactory() {
        super(NODE);
    }
}
