/*
 * Declares the API Key node with an optional configuration input, a configuration output,
 * parameters from ApiKeyNodeParameters, and configure and execute delegated to the static methods
 * of ApiKeyNodeModel. Because the input port is optional, the node can also begin a configuration
 * chain with nothing connected upstream.
 */
package com.bratavan.nodes.stirlingpdf.v1.auth.apikey;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public class ApiKeyNodeFactory extends DefaultNodeFactory {

	//@formatter:off
	private static final DefaultNode NODE = DefaultNode.create()
			.name("API Key")
			.icon("../../node.png")
			.shortDescription("HTTP API Key Auth")
			.fullDescription("HTTP API Key Auth\n")
			.sinceVersion(5,7,0)
			.ports(
					ports->  ports
						.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE_OPTIONAL)
						.addOutputPort("Configuration Output", "Configuration data.", ConfigPortObject.TYPE)
					)
			.model(model->model
					.parametersClass(ApiKeyNodeParameters.class)
					.configure(ApiKeyNodeModel::configure)
					.execute(ApiKeyNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Source);
	//@formatter:on

	public ApiKeyNodeFactory() {
		super(NODE);
	}
}
