/*
 * Declares the Timeouts node, which takes an optional configuration input, adds timeout settings
 * to it and emits the result on its configuration output. Parameters, configure and execute are
 * delegated to TimeoutNodeParameters and TimeoutNodeModel.
 */
package com.bratavan.nodes.stirlingpdf.v1.timeout;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the <strong><em>Timeout</em></strong> Node.
 */
@SuppressWarnings("restriction")
public class TimeoutNodeFactory extends DefaultNodeFactory {

    /**
     * The input port is TYPE_OPTIONAL, so the node can run with nothing connected; the model then
     * works from a null input spec. The output port is TYPE, and both model methods always set a
     * configuration on it.
     */
    private static final DefaultNode NODE = DefaultNode //
            .create() //
            .name("Timeouts") //
            .icon("../node.png") //
            .shortDescription("Set network timeouts") //
            .fullDescription("Set network timeouts") //
            .sinceVersion(5,7,0) //
            .ports( //
                    ports -> ports //
                            .addInputPort( //
                                    "Configuration Input", //
                                    "Configuration data.", //
                                    ConfigPortObject.TYPE_OPTIONAL //
                            ) //
                            .addOutputPort( //
                                    "Configuration Output", //
                                    "Configuration data.", //
                                    ConfigPortObject.TYPE //
                            ) //
            ) //
            .model( //
                    model -> model //
                            .parametersClass(TimeoutNodeParameters.class) //
                            .configure(TimeoutNodeModel::configure) //
                            .execute(TimeoutNodeModel::execute) //
            ) //
            .nodeType(NodeFactory.NodeType.Source) //
        ;

    /**
     * Constructor.
     */
    public TimeoutNodeFactory() {
        // Passes the shared, statically built node definition to DefaultNodeFactory.
        super(NODE);
    }

}
