/*
 * Declares the KNIME source node "API Key", which has no input and one configuration output port.
 * Its configure and execute steps are delegated to ApiKeyNodeModel, and its dialog settings come
 * from ApiKeyNodeParameters.
 */
package com.bratavan.nodes.openai.v1.auth.apikey;

import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ApiKeyNodeFactory extends DefaultNodeFactory {
    /**
     * Built once at class load and shared by every instance of the factory.
     */
    private static final DefaultNode NODE = 
            DefaultNode.create()
            .name("API Key")
            .icon("../../node.png")
            .shortDescription("HTTP API Key Auth")
            .fullDescription("\t\t\tAuthenticate with your OpenAI API key. You can manage your API key in\n"
                    + "your account under <a href=\"https://platform.openai.com/account/api-keys\">API keys</a>.\n")
            .ports(p -> p
                    .addOutputPort("Configuration Output", "Configuration data.", ConfigPortObject.TYPE))
            .model(m -> m.parametersClass(ApiKeyNodeParameters.class)
                    .configure(ApiKeyNodeModel::configure)
                    .execute(ApiKeyNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Source);

    public ApiKeyNodeFactory() {
		super(NODE);
	}
}
