/*
 * Declares the "Validate Signature" node as a single DefaultNode definition and hands it to the
 * DefaultNodeFactory superclass. The node takes a configuration port in and gives out a result
 * table plus the same configuration port type. Its settings come from
 * ValidateSignatureNodeParameters, and configure and execute are delegated to static methods of
 * HttpRequestNodeModel.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.validatesignature;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the "Validate Signature" node.
 * Validates the digital signatures in a PDF file using PKIX path building and time-of-signing semantics. Supports custom trust anchors. Input:PDF Output:JSON Type:SISO
 *
 */
@SuppressWarnings({"restriction"})
public final class ValidateSignatureNodeFactory extends DefaultNodeFactory {

    // Built once when the class loads and shared by every factory instance. The keywords repeat
    // the operation name and the HTTP method and route that the parameters class uses for its
    // request.
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Validate Signature") //
            .icon("../../node.png") //
            .shortDescription("Validate PDF Digital Signature") //
            .fullDescription("Validates the digital signatures in a PDF file using PKIX path building and time-of-signing semantics. Supports custom trust anchors. Input:PDF Output:JSON Type:SISO\n") //
            .sinceVersion(5, 7, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", //
                            ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output","Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                            ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(ValidateSignatureNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords(new String[] {"validateSignature", "POST /api/v1/security/validate-signature"});

    /**
     * Creates a new factory for the "Validate Signature" node.
     */
    public ValidateSignatureNodeFactory() {
        // The factory holds no state of its own; all behaviour comes from the shared NODE
        // definition.
        super(NODE);
    }
}
