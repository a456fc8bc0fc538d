/*
 * Declares the Timeouts node with an optional configuration input and a configuration output. It
 * takes its settings from TimeoutNodeParameters and runs TimeoutNodeModel's static configure and
 * execute.
 */
package com.bratavan.nodes.brrr.timeout;

import com.bratavan.nodes.brrr.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * The node factory of the timeouts configuration node.
 */
public class TimeoutNodeFactory extends DefaultNodeFactory {

    /**
     * Built once as a static definition shared by every factory instance. The optional input type
     * lets the node start a configuration chain with nothing connected upstream.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Timeouts") //
        .icon("../node.png") //
        .shortDescription("Set network timeouts") //
        .fullDescription("Set network timeouts") //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE_OPTIONAL) //
            .addOutputPort("Configuration Output", "Configuration data.", ConfigPortObject.TYPE)) //
        .model( //
            model -> model //
                .parametersClass(TimeoutNodeParameters.class) //
                .configure(TimeoutNodeModel::configure) //
                .execute(TimeoutNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Source);

    /**
     * Constructor for the node factory.
     */
    public TimeoutNodeFactory() {
        super(NODE);
    }

}
