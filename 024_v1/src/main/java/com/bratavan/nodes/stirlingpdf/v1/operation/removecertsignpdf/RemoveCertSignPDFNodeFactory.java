/*
 * Declares the Remove Cert Sign PDF node by building one static node description and handing that
 * same description to the superclass on every construction. The description names the parameters
 * class and routes configure and execute to the shared HTTP request model. The request that model
 * sends is defined by RemoveCertSignPDFNodeParameters.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.removecertsignpdf;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Factory implementation for the Remove Cert Sign PDF node.
 * This endpoint accepts a PDF file and returns the PDF file without the digital
 *         signature.
 */
public final class RemoveCertSignPDFNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads. The ports are, in order, a configuration input, the result
     * table and a configuration passthrough output. The keywords list both the operation name and
     * the endpoint, so a search on either finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Remove Cert Sign PDF") //
        .icon("../../node.png") //
        .shortDescription("Remove digital signature from PDF") //
        .fullDescription("This endpoint accepts a PDF file and returns the PDF file without " +
            "the digital signature. Input:PDF, Output:PDF " +
            "Type:SISO\n") //
        .sinceVersion(5, 7, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; "
                    + "it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(model -> model //
            .parametersClass(RemoveCertSignPDFNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //

        // Keywords
        .keywords("removeCertSignPDF", "POST /api/v1/security/remove-cert-sign");

    /**
     * Holds no state of its own, so every instance behaves identically.
     */
    public RemoveCertSignPDFNodeFactory() {
        super(NODE);
    }

}
