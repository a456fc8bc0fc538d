/*
 * Declares the KNIME node that lays several PDF pages onto one sheet through the POST
 * /api/v1/general/multi-page-layout endpoint. The node's configure and execute steps go to
 * HttpRequestNodeModel. MergeMultiplePagesIntoOneNodeParameters supplies the settings and the
 * request to send.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.mergemultiplepagesintoone;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings({"java:S110"})
public final class MergeMultiplePagesIntoOneNodeFactory extends DefaultNodeFactory {

    // Built once when the class loads and shared by every factory instance. The node has a
    // configuration input, a result table and a configuration output that repeats the input for
    // chaining. The keywords hold the operation id and the endpoint, so a search for either finds
    // the node.
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Merge Multiple Pages Into One")
            .icon("../../node.png")
            .shortDescription("Merge multiple pages of a PDF document into a single page")
            .fullDescription("""
             This operation takes an input PDF file and the number of pages to merge into a single sheet in the output PDF file. Input:PDF Output:PDF Type:SISO
             """)
            .sinceVersion(5, 7, 0)
            .ports(ports -> ports
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            )
            .model(model -> model
                .parametersClass(MergeMultiplePagesIntoOneNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("mergeMultiplePagesIntoOne", "POST /api/v1/general/multi-page-layout");

    // Hands the shared static description to DefaultNodeFactory.
    public MergeMultiplePagesIntoOneNodeFactory() {
        super(NODE);
    }
}
