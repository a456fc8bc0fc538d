/*
 * Declares a KNIME node that sends a GET request for a file's contents. It takes a configuration
 * input and produces a result table plus the same configuration passed through. Its settings come
 * from DownloadFileNodeParameters. Both configure and execute are delegated to
 * HttpRequestNodeModel, and execute is built from the method and a path template.
 */
package com.bratavan.nodes.openai.v1.operation.downloadfile;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public class DownloadFileNodeFactory extends DefaultNodeFactory {
    /**
     * Created once per class load and shared by every factory instance through the constructor.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Download File")

        .icon("../../node.png")
        .shortDescription("Retrieve file content")
        .fullDescription("Returns the contents of the specified file.\n")
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(DownloadFileNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("GET", "/files/{file_id}/content"))
        )
        .nodeType(NodeType.Other)
        .keywords("downloadFile", "GET /files/{file_id}/content");

    public DownloadFileNodeFactory() {
        super(NODE);
    }
}
