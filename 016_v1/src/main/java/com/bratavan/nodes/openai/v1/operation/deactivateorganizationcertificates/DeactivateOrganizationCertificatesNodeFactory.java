/*
 * Declares the KNIME node that sends a POST to /organization/certificates/deactivate with a JSON
 * payload and returns the outcome as a table. One static DefaultNode description sets the name,
 * help text and ports: a configuration input, a result table and a configuration output. It binds
 * DeactivateOrganizationCertificatesNodeParameters as the settings class and delegates configure
 * and execute to HttpRequestNodeModel. The constructor passes that shared description to
 * DefaultNodeFactory.
 */
package com.bratavan.nodes.openai.v1.operation.deactivateorganizationcertificates;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Deactivate Organization Certificates" node.
 */
public class DeactivateOrganizationCertificatesNodeFactory extends DefaultNodeFactory {

    /**
     * The path template has no placeholders, which matches the parameters class not overriding
     * getPathParams. The keywords carry the operation name and the method plus path.
     */
    private static final DefaultNode NODE = DefaultNode //
            .create() //
            .name("Deactivate Organization Certificates") //
            .icon("../../node.png") //
            .shortDescription("Deactivate certificates for organization") //
            .fullDescription("\t\t\t<p>Deactivate certificates at the organization level.</p>\n" //
                    + "<p>You can atomically and idempotently deactivate up to 10 certificates at a time.</p>\n") //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input " //
                            + "port; it is provided as passthrough for sequentially chaining nodes to declutter your " //
                            + "workflow connections).", ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(DeactivateOrganizationCertificatesNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel.buildExecute("POST", "/organization/certificates/deactivate"))) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords(new String[]{"deactivateOrganizationCertificates", "POST /organization/certificates/deactivate"});


    /**
     * Constructor of the node factory.
     */
    public DeactivateOrganizationCertificatesNodeFactory() {
        // All instances share the single static NODE, so each factory describes the same node.
        super(NODE);
    }

}
