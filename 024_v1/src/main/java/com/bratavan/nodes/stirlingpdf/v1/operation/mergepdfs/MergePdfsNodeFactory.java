/*
 * Declares the KNIME node that combines several PDFs into one through the POST
 * /api/v1/general/merge-pdfs endpoint. Configure and execute go to HttpRequestNodeModel.
 * MergePdfsNodeParameters supplies the settings and the request to send.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.mergepdfs;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings({"java:S110"})
public final class MergePdfsNodeFactory extends DefaultNodeFactory {

    // Static and shared by every factory instance. The node has one configuration input, a result
    // table and a configuration output that repeats the input for chaining. The keywords hold the
    // operation id and the endpoint for search.
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Merge PDFs")
            .icon("../../node.png")
            .shortDescription("Merge multiple PDF files into one")
            .fullDescription("""
             This endpoint merges multiple PDF files into a single PDF file. The merged file will contain all pages from the input files in the order they were provided. Input:PDF Output:PDF Type:MISO
             """)
            .sinceVersion(5, 7, 0)
            .ports(ports -> ports
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            )
            .model(model -> model
                .parametersClass(MergePdfsNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("mergePdfs", "POST /api/v1/general/merge-pdfs");

    // Hands the shared static description to DefaultNodeFactory.
    public MergePdfsNodeFactory() {
        super(NODE);
    }
}
