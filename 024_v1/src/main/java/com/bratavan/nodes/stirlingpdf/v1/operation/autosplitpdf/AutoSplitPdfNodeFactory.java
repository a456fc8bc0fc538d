/*
 * Declares a node whose configure and execute steps are both delegated to HttpRequestNodeModel,
 * while AutoSplitPdfNodeParameters supplies the settings that shape the POST request. The node
 * takes a configuration port in and passes it back out beside a result table.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.autosplitpdf;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class AutoSplitPdfNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The ports are added in
     * this order: configuration input, then the result table, then the configuration output.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Auto Split PDF").icon("../../node.png").shortDescription("Auto split PDF pages into separate documents")
        .fullDescription("This endpoint accepts a PDF file, scans each page for a specific QR code, and splits the document at the QR code boundaries. The output is a zip file containing each separate PDF document. Input:PDF Output:ZIP-PDF Type:SISO\n"
            )
        .sinceVersion(5, 7, 0)
        .ports(p -> p
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(m -> m
            .parametersClass(AutoSplitPdfNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)
        ).nodeType(org.knime.core.node.NodeFactory.NodeType.Other)
        .keywords("autoSplitPdf", "POST /api/v1/misc/auto-split-pdf")
        ;

    /**
     * Hands the shared NODE definition to DefaultNodeFactory. The factory keeps no other state of
     * its own.
     */
    public AutoSplitPdfNodeFactory() {
        super(NODE);
    }

}
