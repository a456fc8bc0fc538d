/*
 * Describes the Server node once, as a static definition that every factory instance shares. It
 * has one configuration output port, uses ServerNodeParameters for its settings, and uses
 * ServerNodeModel's static configure and execute methods for its behaviour.
 */
package com.bratavan.nodes.deepl.v2.server;

import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <code>NodeFactory</code> for the "Server" Node.
 * Configure the server
 *
 */
public class ServerNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads. The port list declares no input, so this node can only
     * begin a configuration chain.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Server") //
        .icon("../node.png") //
        .shortDescription("Configure the server") //
        .fullDescription("") //
        .sinceVersion(5, 9, 0) //

        .ports(ports -> ports //
            .addOutputPort("Configuration", "Configuration data.", ConfigPortObject.TYPE) //
        ) //

        .model(model -> model //
            .parametersClass(ServerNodeParameters.class) //

            .configure(ServerNodeModel::configure) //
            .execute(ServerNodeModel::execute) //
        ) //

        .nodeType(NodeType.Source) //
        ;

    /**
     * Creates a factory for a new Server Node.
     */
    public ServerNodeFactory() {
        super(NODE);
    }
}
