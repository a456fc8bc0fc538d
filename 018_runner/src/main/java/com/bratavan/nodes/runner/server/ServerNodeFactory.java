/*
 * Declares the Server source node: it has no inputs, one configuration output, parameters from
 * ServerNodeParameters, and its configure and execute steps are delegated to ServerNodeModel. The
 * node definition is built once in a static field, and the constructor hands it to the
 * DefaultNodeFactory base class.
 */
package com.bratavan.nodes.runner.server;

import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public class ServerNodeFactory extends DefaultNodeFactory {

    private static final DefaultNode NODE = //
            DefaultNode.create() //
                    .name("Server") //
                    .icon("../node.png") //
                    .shortDescription("Configure the server") //
                    .fullDescription("") //
                    .sinceVersion(5, 9, 0) //
                    .ports(ports -> ports //
                            .addOutputPort("Configuration", "Configuration data.", ConfigPortObject.TYPE)) //
                    .model(model -> model //
                            .parametersClass(ServerNodeParameters.class) //
                            .configure(ServerNodeModel::configure) //
                            .execute(ServerNodeModel::execute)) //
                    .nodeType(NodeFactory.NodeType.Source); //

    public ServerNodeFactory() {
        super(NODE);
    }
}
