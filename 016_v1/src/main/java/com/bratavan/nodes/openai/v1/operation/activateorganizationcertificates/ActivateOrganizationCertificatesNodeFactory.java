/*
 * Declares the node that sends a POST to /organization/certificates/activate. It takes a
 * configuration port in and gives a result table plus the same configuration back out. Configure
 * is the shared HttpRequestNodeModel step, and execute is built by HttpRequestNodeModel for this
 * method and path. The body, result format and response mapping come from
 * ActivateOrganizationCertificatesNodeParameters.
 */
package com.bratavan.nodes.openai.v1.operation.activateorganizationcertificates;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ActivateOrganizationCertificatesNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by every factory instance; the keywords hold both the
     * operation id and the method with path, so a search by either finds the node.
     */
    private static final DefaultNode NODE = 
            DefaultNode.create()
            .name("Activate Organization Certificates")
            .icon("../../node.png")
            .shortDescription("Activate certificates for organization")
            .fullDescription("""
                			<p>Activate certificates at the organization level.</p>
                <p>You can atomically and idempotently activate up to 10 certificates at a time.</p>
                """)
            .ports(p -> p
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; " +
                    		"it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
            .model(m -> m.parametersClass(ActivateOrganizationCertificatesNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("POST", "/organization/certificates/activate")))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("activateOrganizationCertificates", "POST /organization/certificates/activate");
    
    public ActivateOrganizationCertificatesNodeFactory() {
		super(NODE);
	}
}
