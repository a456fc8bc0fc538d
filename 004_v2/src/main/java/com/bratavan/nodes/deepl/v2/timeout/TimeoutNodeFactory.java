/*
 * Describes the Timeouts node once, as a shared static definition. It has an optional
 * configuration input and one configuration output, uses TimeoutNodeParameters for its settings,
 * and uses TimeoutNodeModel's static methods for its behaviour.
 */
package com.bratavan.nodes.deepl.v2.timeout;

import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <code>NodeFactory</code> for the "Timeouts" Node.
 * Set network timeouts
 *
 */
public class TimeoutNodeFactory extends DefaultNodeFactory {

    /**
     * TYPE_OPTIONAL lets the node run with nothing connected upstream. In that case the model gets
     * a null input spec and a null input object, and it must handle both.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Timeouts") //
        .icon("../node.png") //
        .shortDescription("Set network timeouts") //
        .fullDescription("Set network timeouts") //
        .sinceVersion(5, 9, 0) //

        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE_OPTIONAL) //
            .addOutputPort("Configuration Output", "Configuration data.", ConfigPortObject.TYPE) //
        ) //

        .model(model -> model //
            .parametersClass(TimeoutNodeParameters.class) //

            .configure(TimeoutNodeModel::configure) //
            .execute(TimeoutNodeModel::execute) //
        ) //

        .nodeType(NodeType.Source) //
        ;

    /**
     * Creates a factory for a new Timeouts Node.
     */
    public TimeoutNodeFactory() {
        super(NODE);
    }
}
