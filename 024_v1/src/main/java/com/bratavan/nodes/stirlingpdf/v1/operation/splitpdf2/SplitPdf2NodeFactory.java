/*
 * Declares a node that calls the split-pages endpoint of a PDF service over HTTP. Request building
 * is left to SplitPdf2NodeParameters, and configure and execute are delegated to
 * HttpRequestNodeModel. The constructor hands the static NODE description to the superclass, so
 * every factory instance shares the one description.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.splitpdf2;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;
import org.knime.node.RequirePorts;

/**
 * This is the node factory for <b>Split PDF 2</b>.<br>
 * Split PDF 2
 */
public final class SplitPdf2NodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load. The keywords include the HTTP method and path, so searching for
     * the endpoint finds this node. parametersClass ties the stored settings that the shared model
     * reads to this operation.
     */
    @SuppressWarnings("restriction")
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Split PDF 2").icon("../../node.png")
            .shortDescription("Split a PDF file into separate documents")
            .fullDescription(
                    "This endpoint splits a given PDF file into separate documents based on " //
                            + "the specified page numbers or ranges. Users can specify pages " //
                            + "using individual numbers, ranges, or 'all' for every page. Input:" //
                            + "PDF Output:PDF Type:SIMO\n")
            .sinceVersion(5, 7, 0)
            .ports(SplitPdf2NodeFactory::addPorts)
            .model(model -> model
                .parametersClass(SplitPdf2NodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("splitPdf_2", "POST /api/v1/general/split-pages");

    /**
     * Ports are declared in this order: the configuration port is input 0, the result table is
     * output 0 and the configuration passthrough is output 1.
     */
    @SuppressWarnings("restriction")
    private static void addPorts(final RequirePorts ports) {

        ports
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough "
                        + "for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE);

    }

    /** Instantiates a new {@link SplitPdf2NodeFactory}. */

    public SplitPdf2NodeFactory() {
        // Passes the shared description up; the factory keeps no other state.
        super(NODE);
    }
}
