/*
 * Declares the Download Log node by building one DefaultNode description. The description has a
 * configuration input port, a result table and a configuration output port.
 * DownloadLogNodeParameters supplies the settings, and the shared HttpRequestNodeModel methods
 * handle configure and execute. The node holds no request logic of its own. Its parameters class
 * turns the settings into a GET request, and the model runs that request.
 */
package com.bratavan.nodes.runner.operation.downloadlog;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the factory to create the "DownloadLog" node.
 */
@SuppressWarnings("restriction")
public final class DownloadLogNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads. The keywords pair the operation id with its method and
     * path, so the node can be found by either.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Download Log")
            .icon("../../node.png")
            .shortDescription("Download the log file from a run as text file.")
            .fullDescription("\n")
            .sinceVersion(5, 9, 0)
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
                    .parametersClass(DownloadLogNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("DownloadLog", "GET /run/{id}/log/download");

    /**
     * Every instance hands the same static description to the base class, so nothing is rebuilt
     * per instance.
     */
    public DownloadLogNodeFactory() {
        super(NODE);
    }
}
