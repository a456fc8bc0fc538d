/*
 * Registers the KNIME node that sends a PDF to the POST /api/v1/security/cert-sign endpoint. The
 * static NODE description sets up one configuration input port, a result table and a configuration
 * passthrough output. It also points the model at SignPDFWithCertNodeParameters, with configure
 * and execute handed to HttpRequestNodeModel. The public no-argument constructor passes that
 * description to DefaultNodeFactory.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.signpdfwithcert;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class SignPDFWithCertNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords carry
     * both the operation name and the HTTP method with its path, so the node can be found by
     * either. The output port reuses ConfigPortObject.TYPE, so a later node of the same kind can
     * take the configuration unchanged.
     */
    private static final DefaultNode NODE = DefaultNode.create()
                                                       .name("Sign PDF With Cert")
                                                       .icon("../../node.png")
                                                       .shortDescription("Sign PDF with a Digital Certificate")
                                                       .fullDescription("This endpoint accepts a PDF file, a digital certificate and related information to sign the PDF. It then returns the digitally signed PDF file. Input:PDF Output:PDF Type:SISO\n")
                                                       .sinceVersion(5, 7, 0)
                                                       .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                                                                            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                                                                            .addOutputPort("Configuration Output",
                                                                                           "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                                                                           ConfigPortObject.TYPE))
                                                       .model(model -> model.parametersClass(SignPDFWithCertNodeParameters.class)
                                                                            .configure(HttpRequestNodeModel::configure)
                                                                            .execute(HttpRequestNodeModel::execute))
                                                       .nodeType(NodeFactory.NodeType.Other)
                                                       .keywords("signPDFWithCert", "POST /api/v1/security/cert-sign");

    /**
     * Takes no arguments and only forwards the shared NODE, so every instance describes the same
     * node.
     */
    public SignPDFWithCertNodeFactory() {
        super(NODE);
    }
}
