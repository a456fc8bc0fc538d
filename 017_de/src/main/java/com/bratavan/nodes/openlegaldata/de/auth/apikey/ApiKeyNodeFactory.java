/*
 * Declares a source node with no inputs and a single configuration output port. Its dialog comes
 * from ApiKeyNodeParameters, and both its configure and execute steps are handled by
 * ApiKeyNodeModel.
 */
package com.bratavan.nodes.openlegaldata.de.auth.apikey;

import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ApiKeyNodeFactory extends DefaultNodeFactory
{
    /**
     * Built once in a static field and handed to every factory instance through the constructor.
     */
    private static final DefaultNode NODE = //
            DefaultNode.create() //
                    .name("Api Key") //
                    .icon("../../node.png") //
                    .shortDescription("HTTP API Key Auth") //
                    .fullDescription("""
                            HTTP API Key Auth
                            """) //
                    .sinceVersion(5, 9, 0) //
                    .ports(ports -> //
                            ports.addOutputPort("Configuration Output", "Configuration data.", ConfigPortObject.TYPE))
                    .model(model -> model //
                            .parametersClass(ApiKeyNodeParameters.class) //
                            .configure(ApiKeyNodeModel::configure) //
                            .execute(ApiKeyNodeModel::execute) //
                    ) //
                    .nodeType(NodeFactory.NodeType.Source) //
            ;

    public ApiKeyNodeFactory()
    {
        super(NODE);
    }

}
