/*
 * Registers a KNIME node that sends a GET request to /organization/certificates/{certificate_id}
 * and turns the response into a table. The node takes a configuration port in and emits the result
 * table together with the same configuration, so nodes can be chained. Its settings come from
 * GetCertificateNodeParameters, and configure and execute are delegated to the shared
 * HttpRequestNodeModel.
 */
package com.bratavan.nodes.openai.v1.operation.getcertificate;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Get Certificate" node.
 */
@SuppressWarnings("restriction")
public class GetCertificateNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The {certificate_id}
     * placeholder in the execute path matches the path parameter name that
     * GetCertificateNodeParameters.getPathParams supplies.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Get Certificate") //
        .icon("../../node.png") //
        .shortDescription("Get certificate") //
        .fullDescription("""
			<p>Get a certificate that has been uploaded to the organization.</p>
<p>You can get a certificate regardless of whether it is active or not.</p>
""") //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(GetCertificateNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel.buildExecute("GET", "/organization/certificates/{certificate_id}")) //
        ) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("getCertificate", "GET /organization/certificates/{certificate_id}") //
    ;

    /**
     * Hands the shared static node definition to DefaultNodeFactory; nothing is built per
     * instance.
     */
    public GetCertificateNodeFactory() {
		super(NODE);
    }
}
