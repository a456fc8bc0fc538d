/*
 * Declares a node that sends a POST to the project certificate deactivation endpoint, with the
 * project ID filled into the path. Name, descriptions, ports and model wiring are assembled once
 * into a static DefaultNode, and the no-argument constructor hands that definition to
 * DefaultNodeFactory. Settings come from DeactivateProjectCertificatesNodeParameters, while
 * configure and execute are both delegated to HttpRequestNodeModel. The execute step is built from
 * the HTTP method and a path template whose {project_id} placeholder has the same name as the path
 * parameter the settings class returns.
 */
package com.bratavan.nodes.openai.v1.operation.deactivateprojectcertificates;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class DeactivateProjectCertificatesNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by every instance of this factory, so a change here
     * alters each node the factory creates.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Deactivate Project Certificates")
            .icon("../../node.png")
            .shortDescription("Deactivate certificates for project")
            .fullDescription("""
                        \t\t\tDeactivate certificates at the project level. You can atomically and
                        idempotently deactivate up to 10 certificates at a time.
                        """)
            .ports(
                    ports -> ports
                            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                            .addOutputPort(
                                    "Configuration Output",
                                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                    ConfigPortObject.TYPE))
            .model(
                    model -> model
                            .parametersClass(DeactivateProjectCertificatesNodeParameters.class)
                            .configure(HttpRequestNodeModel::configure)
                            .execute(HttpRequestNodeModel.buildExecute("POST", "/organization/projects/{project_id}/certificates/deactivate")))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("deactivateProjectCertificates", "POST /organization/projects/{project_id}/certificates/deactivate");

    public DeactivateProjectCertificatesNodeFactory() {
        super(NODE);
    }

}
