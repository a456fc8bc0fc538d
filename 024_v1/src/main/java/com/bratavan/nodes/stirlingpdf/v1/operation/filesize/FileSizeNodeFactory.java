/*
 * Declares a KNIME node that checks a PDF's size through the filter-file-size endpoint and reports
 * the outcome as a table. A single static DefaultNode description sets the node's name, icon and
 * texts. It has one config input port, a result table, and a config output port that passes the
 * input through. It binds FileSizeNodeParameters as its settings class and hands configure and
 * execute to HttpRequestNodeModel's static methods.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.filesize;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class FileSizeNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by every factory instance. The keywords repeat the
     * operation name and the HTTP method and path that FileSizeNodeParameters.getRequestParams
     * targets.
     */
    private static final DefaultNode NODE = org.knime.node.DefaultNode.create()
            .name("File Size")
            .icon("../../node.png")
            .shortDescription("Checks if a PDF is a set file size")
            .fullDescription("Input:PDF Output:Boolean Type:SISO\n")
            .sinceVersion(5, 7, 0)
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(FileSizeNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[]{"fileSize", "POST /api/v1/filter/filter-file-size"});

    /**
     * Passes the shared NODE description to DefaultNodeFactory; the factory keeps no state of its
     * own.
     */
    public FileSizeNodeFactory() {
        super(NODE);
    }
}
