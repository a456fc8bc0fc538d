/*
 * Registers a node that rotates a PDF by calling a remote HTTP endpoint. A single node
 * description, built once, fixes the name, ports and keywords and hands configure and execute to
 * the shared HttpRequestNodeModel, which takes its request from RotatePDFNodeParameters.
 * Configuration enters on the input port and is offered again on the second output port, so
 * several such nodes can be chained in sequence.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.rotatepdf;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class RotatePDFNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance; the keywords repeat
     * the method and path that the parameters class sends, so a search for the endpoint finds this
     * node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Rotate PDF")
        .icon("../../node.png")
        .shortDescription("Rotate a PDF file")
        .fullDescription(
            "This endpoint rotates a given PDF file by a specified angle. The angle must be a multiple of 90. Input:PDF Output:PDF Type:SISO\n")
        .sinceVersion(5, 7, 0).ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.",
            ConfigPortObject.TYPE).addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(model -> model.parametersClass(RotatePDFNodeParameters.class)
            .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other).keywords("rotatePDF", "POST /api/v1/general/rotate-pdf");

    public RotatePDFNodeFactory() {
        super(NODE);
    }
}
