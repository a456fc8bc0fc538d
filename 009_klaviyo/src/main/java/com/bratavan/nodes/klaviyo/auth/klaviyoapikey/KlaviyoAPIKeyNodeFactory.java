/*
 * Declares a node that reads a Klaviyo private API key from its settings and emits it as
 * configuration data for request nodes. The static block builds the node definition once per class
 * load. It wires the parameters class to the configure and execute steps of
 * KlaviyoAPIKeyNodeModel, and each factory instance passes that shared definition to
 * DefaultNodeFactory.
 */
package com.bratavan.nodes.klaviyo.auth.klaviyoapikey;

import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class KlaviyoAPIKeyNodeFactory extends DefaultNodeFactory {

    private static final DefaultNode NODE;

    static {
        NODE = DefaultNode.create()
            .name("Klaviyo API Key")
            .icon("../../node.png")
            .shortDescription("HTTP API Key Auth")
            .fullDescription("Private key authentication for /api/ endpoints is performed by setting the <tt>Authorization</tt> header to <tt>Klaviyo-API-Key your-private-api-key</tt><br/>For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#authentication\n")
	        .sinceVersion(5, 9, 0)
            .ports(ports -> ports.addOutputPort("Configuration Output", "Configuration data.", ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(KlaviyoAPIKeyNodeParameters.class)
            	.configure(KlaviyoAPIKeyNodeModel::configure)
            	.execute(KlaviyoAPIKeyNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Source);
    }

    public KlaviyoAPIKeyNodeFactory() {
        super(NODE);
    }
}
