/*
 * Registers a node that adds an "ignore_ssl_errors" interceptor entry to the configuration it
 * passes along. Its configuration input is optional, so the node can also start a chain. It wires
 * the output to the static configure and execute methods of IgnoreSslErrorsNodeModel and declares
 * no user parameters.
 */
package com.bratavan.nodes.runner.ignoresslerrors;

import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class IgnoreSslErrorsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance; the node type is
     * Source even though it accepts an optional input.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
    		.name("Ignore SSL Errors") //
    		.icon("../node.png") //
    		.shortDescription("Ignore SSL errors e.g. due to self-signed or expired certificates")
            .fullDescription("Ignore SSL errors e.g. due to self-signed or expired certificates. <strong>Warning:</strong> Only use this if you really know what you’re doing!") //
    		.sinceVersion(5, 9, 0) //
    		.ports(ports -> ports
				.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE_OPTIONAL)
				.addOutputPort("Configuration Output", "Configuration data.", ConfigPortObject.TYPE)
			) //
    		.model(model -> model //
    				.withoutParameters() //
    				.configure(IgnoreSslErrorsNodeModel::configure) //
    				.execute(IgnoreSslErrorsNodeModel::execute) //
    		) //
            .nodeType(NodeFactory.NodeType.Source) //
    		;

    public IgnoreSslErrorsNodeFactory() {
        super(NODE);
    }

}
