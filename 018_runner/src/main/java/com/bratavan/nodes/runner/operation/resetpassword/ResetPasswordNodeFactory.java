/*
 * Registers the Reset Password node, which issues POST /user/reset-password. A single static
 * DefaultNode holds its name, ports and model wiring, and the constructor hands it to
 * DefaultNodeFactory. Configure and execute both go to the shared HttpRequestNodeModel, which gets
 * its request settings from ResetPasswordNodeParameters. The configuration port object comes in on
 * the input and is declared again as a passthrough output, so calls can be chained.
 */
package com.bratavan.nodes.runner.operation.resetpassword;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ResetPasswordNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The keywords carry
	 * both the operation id and the HTTP method with its path, so a search on either finds the
	 * node.
	 */
	private static final DefaultNode NODE =
			DefaultNode.create()
					.name("Reset Password")
					.icon("../../node.png")
					.shortDescription("Set a new password.")
					.fullDescription("\n")
					.sinceVersion(5, 9, 0)
					.ports(ports -> ports
							.addInputPort(
									"Configuration Input",
									"Configuration data.",
									ConfigPortObject.TYPE)
							.addOutputTable(
									"Result",
									"Result of the request depending on the selected <b>Result Format</b>.")
							.addOutputPort(
									"Configuration Output",
									"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
									ConfigPortObject.TYPE))
					.model(model -> model
							.parametersClass(ResetPasswordNodeParameters.class)
							.configure(HttpRequestNodeModel::configure)
							.execute(HttpRequestNodeModel::execute))
					.nodeType(NodeFactory.NodeType.Other)
					.keywords("ResetPassword", "POST /user/reset-password")
	;

	public ResetPasswordNodeFactory() {
		super(NODE);
	}
}
