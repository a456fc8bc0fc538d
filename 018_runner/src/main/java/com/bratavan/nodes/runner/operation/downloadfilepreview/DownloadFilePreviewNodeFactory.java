/*
 * Declares a KNIME node that calls GET /file/{id}/preview, with one configuration input port, a
 * result table and a configuration passthrough output. The static NODE definition binds
 * DownloadFilePreviewNodeParameters to the shared HttpRequestNodeModel configure and execute
 * methods. The factory keeps no request logic: the path, parameters and response mapping come from
 * the parameters class.
 */
package com.bratavan.nodes.runner.operation.downloadfilepreview;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class DownloadFilePreviewNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load and shared by all factory instances. The keywords give both the
     * operation id and the route.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Download File Preview")
        .icon("../../node.png")
        .shortDescription("Download the preview of a file (currently only for KNIME workflows).")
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
            .parametersClass(DownloadFilePreviewNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords(new String[] { "DownloadFilePreview", "GET /file/{id}/preview" });

    /**
     * Hands the prebuilt NODE to DefaultNodeFactory, so every instance describes the same preview
     * node.
     */
    public DownloadFilePreviewNodeFactory() {
        super(NODE);
    }

}
