/*
 * Declares a KNIME node that sends a POST request to the organization certificates endpoint. The
 * static definition wires one configuration input port to a result table and a passthrough
 * configuration output. It names the parameters class that supplies the JSON body and the result
 * format, and hands configure and execute to the shared HTTP request model. The constructor only
 * passes this prebuilt definition up, so every factory instance shares the same node.
 */
package com.bratavan.nodes.openai.v1.operation.uploadcertificate;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory that mostly relies on annotated classes for configuration.
 */
@SuppressWarnings("restriction")
public class UploadCertificateNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class initializes. The path template is fixed and has no placeholders,
     * which matches a parameters class that overrides no path-parameter getter.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Upload Certificate") //
            .icon("../../node.png") //
            .shortDescription("Upload certificate") //
            .fullDescription("""
                    			<p>Upload a certificate to the organization. This does <b>not</b> automatically activate the certificate.</p>
                    <p>Organizations can upload up to 50 certificates.</p>
                    """ //
            ) //
            .ports(builder -> builder //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", """
                            Result of the request depending on the selected <b>Result Format</b>.""") //
                    .addOutputPort("Configuration Output", """
                            Configuration data (this is the same as the input port; \
                            it is provided as passthrough for sequentially chaining nodes \
                            to declutter your workflow connections).""", ConfigPortObject.TYPE)) //
            .model(builder -> builder //
                    .parametersClass(UploadCertificateNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel.buildExecute("POST", //
                            "/organization/certificates") //
                    ))
            .nodeType(NodeType.Other) //
            .keywords("uploadCertificate", "POST /organization/certificates");

    /**
     * Instantiates a new node factory.
     */
    public UploadCertificateNodeFactory() {
        super(NODE);
    }

}
