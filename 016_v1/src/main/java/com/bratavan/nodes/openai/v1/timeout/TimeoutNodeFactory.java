/*
 * Declares the Timeouts node. It adds a timeout interceptor entry to the configuration passed
 * along the workflow. The input port is optional: with nothing connected, TimeoutNodeModel starts
 * from a default configuration, which lets the node begin a chain as a source. The output always
 * carries a configuration spec with the timeout entry appended.
 */
package com.bratavan.nodes.openai.v1.timeout;

import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class TimeoutNodeFactory extends DefaultNodeFactory {

    private static final DefaultNode NODE = //
        DefaultNode.create() //
                .name("Timeouts") //
                .icon("../node.png") //
                .shortDescription("Set network timeouts") //
                .fullDescription("Set network timeouts") //
                .ports(ports -> ports //
                        .addInputPort("Configuration Input", "Configuration data.",
                                ConfigPortObject.TYPE_OPTIONAL) //
                        .addOutputPort("Configuration Output", "Configuration data.",
                                ConfigPortObject.TYPE)) //
                .model(model -> model //
                        .parametersClass(TimeoutNodeParameters.class) //
                        .configure(TimeoutNodeModel::configure) //
                        .execute(TimeoutNodeModel::execute)) //
                .nodeType(NodeFactory.NodeType.Source);

    public TimeoutNodeFactory() {
        super(NODE);
    }

}
