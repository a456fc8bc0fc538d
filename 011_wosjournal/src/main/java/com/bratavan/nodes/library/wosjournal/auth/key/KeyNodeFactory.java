/*
 * Declares the Key source node: a single configuration output port, parameters from
 * KeyNodeParameters, and KeyNodeModel's static methods as its configure and execute steps.
 */
package com.bratavan.nodes.library.wosjournal.auth.key;

import com.bratavan.nodes.library.wosjournal.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node Factory
 *
 */
public class KeyNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance through the
	 * constructor.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Key") //
			.icon("../../node.png") //
			.shortDescription("HTTP API Key Auth") //
			.fullDescription("HTTP API Key Auth\n") //
			.sinceVersion(5, 12, 0) //
			.ports(ports -> ports.addOutputPort("Configuration Output",
					"Configuration data.", ConfigPortObject.TYPE)) //
			.model(model -> model.parametersClass(KeyNodeParameters.class) //
					.configure(KeyNodeModel::configure) //
					.execute(KeyNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Source); //

	/** Constructor */
	public KeyNodeFactory() {
		super(NODE);
	}
}
