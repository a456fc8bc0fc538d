/*
 * Declares the Server node, a source node with no inputs and one configuration output. Its
 * parameters, configure and execute steps are handed to ServerNodeParameters and ServerNodeModel.
 */
package com.bratavan.nodes.stirlingpdf.v1.server;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the <strong><em>Server</em></strong> Node.
 */
@SuppressWarnings("restriction")
public class ServerNodeFactory extends DefaultNodeFactory {

    /**
     * Built once and shared by every factory instance. Configure and execute are static method
     * references, so ServerNodeModel holds no state and reads the parameters from each call's
     * input.
     */
    private static final DefaultNode NODE = DefaultNode //
            .create() //
            .name("Server") //
            .icon("../node.png") //
            .shortDescription("Configure the server") //
            .fullDescription("") //
            .sinceVersion(5,7,0) //
            .ports( //
                    ports -> ports //
                            .addOutputPort( //
                                    "Configuration", //
                                    "Configuration data.", //
                                    ConfigPortObject.TYPE //
                            ) //
            ) //
            .model( //
                    model -> model //
                            .parametersClass(ServerNodeParameters.class) //
                            .configure(ServerNodeModel::configure) //
                            .execute(ServerNodeModel::execute) //
            ) //
            .nodeType(NodeFactory.NodeType.Source) //
        ;

    /**
     * Constructor.
     */
    public ServerNodeFactory() {
        // Hands the shared node definition to DefaultNodeFactory.
        super(NODE);
    }

}
