/*
 * Declares a KNIME node that calls GET /file/{id}/download, with one configuration input port, a
 * result table and a configuration passthrough output. The static NODE definition binds
 * DownloadFileNodeParameters to the shared HttpRequestNodeModel configure and execute methods. The
 * factory therefore holds no request logic of its own: what gets sent is decided by the parameters
 * class.
 */
package com.bratavan.nodes.runner.operation.downloadfile;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class DownloadFileNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords repeat
     * the operation id and the route.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Download File")
        .icon("../../node.png")
        .shortDescription("Download the content of a file.")
        .fullDescription("\n")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort(
                    "Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough"
                    + " for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE
            )
        )
        .model(model -> model
            .parametersClass(DownloadFileNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords(new String[] { "DownloadFile", "GET /file/{id}/download" });

    /**
     * Passes the prebuilt NODE unchanged to DefaultNodeFactory, so every instance describes the
     * same node.
     */
    public DownloadFileNodeFactory() {
        super(NODE);
    }

}
